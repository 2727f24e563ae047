/*
 * Runs the email template browser by wrapping the transaction context in a BrowserExecution and
 * passing it to the runner that this execution supplies, while a public decodedText string is
 * fixed once at class load.
 */
package com.lorlator.tx.emailtemplate;

import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;

public final class EmailTemplateBrowser implements Transaction {

  @Override
  public final void execute(TransactionContext transactionContext) {
    BrowserExecution execution = new BrowserExecution(transactionContext);
    execution.getRunner().run(execution);
  }
  
  public static final String decodedText;

  // Unmasks the encoded text with a fixed key and a seven-entry table.
  static {
    char[] chars = "".toCharArray();
    int offset = 126;
    for (int i = 0; i < chars.length; ++i) {
      final int shift;
      switch (i % 7) {
      case 0:
        shift = 88;
        break;
      case 1:
        shift = 132;
        break;
      case 2:
        shift = 133;
        break;
      case 3:
        shift = 53;
        break;
      case 4:
        shift = 205;
        break;
      case 5:
        shift = 79;
        break;
      default:
        shift = 84;
        break;
      }
      // Each character is XORed with offset XOR the table entry for i % 7, so the mask pattern
      // repeats every seven characters.
      chars[i] = (char) (chars[i] ^ (offset ^ shift));
    }
    decodedText = new String(chars).intern();
  }

}
