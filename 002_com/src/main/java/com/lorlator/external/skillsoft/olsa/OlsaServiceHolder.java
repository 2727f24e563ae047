/*
 * Holds the port factory that the asset client shares for the whole process. It also builds OLSA
 * service locators from an Axis configuration resource read from the classpath.
 */
package com.lorlator.external.skillsoft.olsa;

import com.skillsoft.www.services.olsa_v1_0.OlsaService;
import com.skillsoft.www.services.olsa_v1_0.OlsaServiceLocator;

import java.io.IOException;
import java.io.InputStream;

import org.apache.axis.configuration.FileProvider;

public final class OlsaServiceHolder {
   private static final String serviceConfigPath = "".intern();
   public static final PortFactory portFactory = new DefaultOlsaPortFactory();

   private OlsaServiceHolder() {
      // Throwing here also blocks instantiation through reflection.
      throw new AssertionError();
   }

   // Builds the service locator from the Axis client configuration on the classpath.
   private static OlsaService createService() {
      // Try-with-resources closes the stream once the locator is built; a failure on close becomes
      // an unchecked exception.
      try (InputStream configStream = OlsaServiceHolder.class.getResourceAsStream(serviceConfigPath)) {
         return new OlsaServiceLocator(new FileProvider(configStream));
      } catch (IOException e) {
         throw new RuntimeException(e);
      }
   }

   static OlsaService getService() {
      // A new locator is built on every call; nothing is cached.
      return createService();
   }
}
