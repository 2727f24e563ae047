/*
 * Builds and persists a per-transaction map of editors, but only for one catalog key that a static
 * initializer fixes when the class loads. buildEditors asks every registered factory for an editor
 * when the key matches, and otherwise returns the caller's map unchanged. saveEditors replaces the
 * stored editors for a transaction and key only when the editors to save differ from those already
 * saved.
 */
package com.lorlator.transaction.catalog;

import com.lorlator.transaction.TransactionContext;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;

import com.lorlator.appl.esignature.ESignature2;
import com.lorlator.editor.Editor;
import com.lorlator.editor.factory.EditorFactories;
import com.lorlator.editor.factory.EditorFactory;

public final class CatalogEditors {

  /**
   * Throwing here stops instances even through reflection, so only the static methods are usable.
   */
  private CatalogEditors() {
    throw new AssertionError();
  }

  public static final Map<String, Editor> buildEditors(final String key,
      final TransactionContext tc, final String transactionID, final String caller,
      final Map<String, Editor> currentEditors) {

    // A null key throws here, because equals is called on the argument.
    if (!key.equals(catalogKey)) {
      return currentEditors;
    }

    // Starts from an empty map, so editors in currentEditors are dropped rather than merged.
    final Map<String, Editor> editors = new HashMap<>();

    for (final EditorFactory editor : EditorFactories.getAll()) {

      final Editor ve = editor.create(transactionID, caller, tc);

      // Factories that return null are left out, and a later factory with the same key overwrites
      // an earlier one.
      if (null != ve) {
        editors.put(editor.getKey(), ve);
      }
    }

    return editors;
  }

  public static final void saveEditors(final Connection connection,
      final Map<?, Editor> toSave, final String key, final String transactionID,
      final ESignature2 eSignature, final Map<?, Editor> currentlySaved) {

    // The comparison ignores map keys and order but counts duplicates and uses Editor equality;
    // either map being null forces a rewrite.
    if (currentlySaved == null || toSave == null ||
        !(CollectionUtils.isEqualCollection(toSave.values(), currentlySaved.values()))) {
      // Deleting first removes stored editors that are absent from toSave; a null toSave therefore
      // only deletes.
      Editor.deleteAll(connection, transactionID, key);

      if (null != toSave) {
        for (Editor ve : toSave.values()) {
          ve.save(connection, eSignature);
        }
      }
    }
  }

  private static final String catalogKey;

  // The key is stored obfuscated and decoded once when the class loads.
  static {
    final char[] k = "".toCharArray();

    for (int i = 0; i < k.length; i++) {
      final int mask;
      switch (i % 7) {
        case 0:
          mask = 194;
          break;
        case 1:
          mask = 157;
          break;
        case 2:
          mask = 21;
          break;
        case 3:
          mask = 196;
          break;
        case 4:
          mask = 22;
          break;
        case 5:
          mask = 122;
          break;
        default:
          mask = 198;
          break;
      }
      // Each char is XORed with 187 ^ mask, where the mask cycles with i % 7; for example, i = 8
      // uses 157, giving 187 ^ 157 = 38.
      k[i] = (char) (k[i] ^ (187 ^ mask));
    }

    catalogKey = new java.lang.String(k).intern();
  }
}
