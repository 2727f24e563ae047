/*
 * Strategy for building an ECS Input from a key and value.
 */
package com.lorlator.util;

import org.apache.ecs.html.Input;

interface InputFactory {

   Input createInput(String key, String value);
}
