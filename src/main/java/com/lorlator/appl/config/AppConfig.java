package com.lorlator.appl.config;

/**
 * The application's settings, handed to the language managers of the objects it stores.
 */
public class AppConfig {
}
