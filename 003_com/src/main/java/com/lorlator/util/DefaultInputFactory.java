/*
 * Builds inputs by handing the key and value unchanged to HtmlHelper.createOnClickInput.
 */
package com.lorlator.util;

import org.apache.ecs.html.Input;

import com.lorlator.html.HtmlHelper;

final class DefaultInputFactory implements com.lorlator.util.InputFactory {
   @Override
   public Input createInput(String key, String value) {
      return HtmlHelper.createOnClickInput(key, value);
  }
}
