/*
 * Serves responses by turning each incoming Request2 into a LookupRequest and sending it through a
 * Gateway. fetch wraps the request with the connector's fixed lookup name, its configured name,
 * the approval workflow, the secure flag and lookup options built from the registry. The gateway
 * call is signed with the current ESignature, and only the response part of its result is
 * returned. create supplies an empty Response2.
 */
package com.lorlator.service.connector;

import com.lorlator.appl.approval.ApprovalWorkflow;
import com.lorlator.appl.esignature.ESignature;
import com.lorlator.core.jobs.registry.Registry;
import com.lorlator.io.Request2;
import com.lorlator.io.ResponseSource;
import com.lorlator.net.JsonResponse;
import com.lorlator.service.Gateway;
import com.lorlator.service.Response2;
import com.lorlator.service.lookup.LookupOptions;
import com.lorlator.service.lookup.LookupRequest;

import java.io.IOException;

public class GatewayConnector implements ResponseSource {
   private Gateway gateway;
   private String name;
   /**
    * Passed unchanged into every LookupRequest this connector builds.
    */
   private final ApprovalWorkflow locator;
   private final boolean secure;
   private final Registry registry;
   private static final String LOOKUP_NAME;

   public GatewayConnector(Gateway gateway, String name, ApprovalWorkflow locator, boolean secure, Registry registry) {
      this.gateway = gateway;
      this.name = name;
      this.locator = locator;
      this.secure = secure;
      this.registry = registry;
   }

   @Override
   public JsonResponse fetch(Request2 request) throws IOException {
      // New options are built on each fetch, so they reflect the registry held by this connector.
      LookupOptions options = new LookupOptions(false, this.registry);
      // LOOKUP_NAME is shared by all instances, while this.name distinguishes one connector from
      // another.
      LookupRequest lookupRequest = new LookupRequest(request, LOOKUP_NAME, this.name, options, null, null, this.locator, this.secure);
      // ESignature.current() is read at call time, so the signature belongs to whoever is calling
      // fetch.
      return this.gateway.send(lookupRequest, ESignature.current()).response;
   }

   @Override
   public Response2 create() {
      // Each call returns a new Response2, so callers never share response objects.
      return new Response2();
   }

   static {
      char[] chars = "".toCharArray();
      int index = 0;

      // each character is XORed with the key 105 and a mask that repeats every seven characters
      do {
         int mask;
         switch(index % 7) {
         case 0:
            mask = 9;
            break;
         case 1:
            mask = 159;
            break;
         case 2:
            mask = 112;
            break;
         case 3:
            mask = 35;
            break;
         case 4:
            mask = 255;
            break;
         case 5:
            mask = 160;
            break;
         default:
            mask = 99;
         }

         chars[index] = (char)(chars[index] ^ (105 ^ mask));
         index++;
      } while(index < chars.length);

      LOOKUP_NAME = (new String(chars)).intern();
   }
}
