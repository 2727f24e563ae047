/*
 * Connection task that forwards a certification action to a static CertificationDataLoader.load
 * overload, using the JDBC connection it is given. The constructor captures every argument in
 * final fields. perform chooses between two overloads based on the certification code. The task
 * holds no mutable state.
 */
package com.lorlator.q.certification;

import com.lorlator.core.ContextManager;
import com.lorlator.cache2.BaseCache;
import com.lorlator.db.CheckedConnectionTask;
import com.lorlator.util.logging.BaseLogger;
import com.lorlator.view.ViewContext;

import java.sql.Connection;
import java.util.ResourceBundle;

import org.apache.commons.lang.StringUtils;

class CertificationTask implements CheckedConnectionTask<Void> {
  final String certificationCode;
  final BaseCache dataSource;
  final BaseLogger connectionProvider;
  final ResourceBundle messages;
  final ContextManager context;
  final String assignmentId;
  final String userId;
  final String comments;
  final String altStatus;
  final String altAction;
  final CertificationDataLoader loader;

  /**
   * Computed once at class initialization and passed to CertificationField.register.
   */
  private static final String logTag = decode("".toCharArray());

  CertificationTask(CertificationDataLoader loader, String certificationCode, BaseCache dataSource, BaseLogger connectionProvider, ResourceBundle messages, ContextManager context, String assignmentId, String userId, String comments, String altStatus, String altAction) {
    // Called before any field is set and its result is discarded, so only its side effects matter
    // here.
    CertificationField.getDefault();
    this.loader = loader;
    this.certificationCode = certificationCode;
    this.dataSource = dataSource;
    this.connectionProvider = connectionProvider;
    this.messages = messages;
    this.context = context;
    this.assignmentId = assignmentId;
    this.userId = userId;
    this.comments = comments;
    this.altStatus = altStatus;
    this.altAction = altAction;
    // Registers with CertificationField only when a ViewContext is current at construction, so
    // tasks built outside a view skip this step.
    if (ViewContext.current() != null) {
      CertificationField.register(logTag);
    }
  }

  // Decodes an obfuscated string constant in place.
  private static String decode(char[] chars) {
    int i = 0;
    do {
      int key;
      switch (i % 7) {
        case 0:
          key = 135;
          break;
        case 1:
          key = 151;
          break;
        case 2:
          key = 140;
          break;
        case 3:
          key = 191;
          break;
        case 4:
          key = 160;
          break;
        case 5:
          key = 63;
          break;
        default:
          key = 138;
          break;
      }
      chars[i] = (char) (chars[i] ^ (181 ^ key));
      i++;
    } while (i < chars.length);
    return new String(chars).intern();
  }

  @Override
  public Void perform(Connection connect) throws Exception {
    // This branch passes altStatus and altAction but omits userId, with the connection as the last
    // argument.
    if (StringUtils.isEmpty(this.certificationCode)
      || !"".equals(this.certificationCode)) {
      return CertificationDataLoader.load(
          this.loader,
          this.dataSource,
          this.connectionProvider,
          this.messages,
          this.context,
          this.assignmentId,
          this.altStatus,
          this.altAction,
          this.comments,
          connect);
    }
    // This overload takes userId instead of the alternate status and action, and places the
    // connection before comments.
    return CertificationDataLoader.load(
        this.loader,
        this.dataSource,
        this.connectionProvider,
        this.messages,
        this.context,
        this.assignmentId,
        this.userId,
        connect,
        this.comments);
  }
}
