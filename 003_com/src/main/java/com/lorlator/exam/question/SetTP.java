package com.lorlator.exam.question;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.access.AccessTarget;
import com.lorlator.appl.assessment.pool.SequencingControl;
import com.lorlator.appl.permission.PermissionManager;
import com.lorlator.content.ContentLocation;
import com.lorlator.form.FormBuilder;
import com.lorlator.core.SessionException;
import com.lorlator.core.TokenException;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.enrollment.EnrollmentDao;
import com.lorlator.dao.appl.enrollment.score.ScoreUpdater;
import com.lorlator.dao.appl.repository.RepositoryDao;
import com.lorlator.objects.ObjectType;
import com.lorlator.service.ServiceException2;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.RequestParams;
import com.lorlator.view.MessageView;

import java.io.IOException;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class SetTP implements Transaction  {

  protected static final int NOT_FOUND = -1;

  protected static final String BLANK_A = "";
  
  protected static final String BLANK_B = "";

  protected static final String BLANK_C = "";

  protected void handleSessionException(TransactionContext tx, StringBuilder authQS) {

	tx.setView(MessageView.create(decodeString(1237,17992)));
	      
  }
  
  protected void handleDuplicate(TransactionContext tx, StringBuilder authQS) {

    tx.setView(MessageView.create(decodeString(1247,-4632)));
      
 }

  protected void handleTokenException(TransactionContext tx, StringBuilder authQS){

	 tx.setView(MessageView.create(decodeString(1245,26883)));
      
  }

  private static final void addTestPool(Connection con, String poolName, String userId) 
	       throws  ServiceException2 {  
		    
        if (SequencingControl.hasPool(con, poolName)) {
		    	 
	          throw new ServiceException2();
		    
        }

	    int poolId = SequencingControl.nextPoolId(con);
	    
        // insert new test pool
	    SequencingControl.addMapping(con, poolId, poolName);
	    
	    String urp = PermissionManager.targetId(ObjectType.TEST_POOL.getCode(), poolId);
        
	    // set permissions
	    PermissionManager.inheritPermissions(con, urp, ObjectType.TEST_POOL, userId);
	
  }
  
  protected static final void updateQuestionPath(Connection con, String oldQuestionPath, String newQuestionPath, TransactionContext tx)
	   throws ServiceException2, IOException {
	   
     if (EnrollmentDao.isEnrolled(con, oldQuestionPath)) { 
    	 
    	throw new ServiceException2();
	    
     }
     
     AccessTarget repositoryEntry = RepositoryDao.find(con, oldQuestionPath);
      	
     // get shared path
     String sharedPath = ContentLocation.REPOSITORY.location(tx.getInfo(), repositoryEntry.path);
     
     // get full shared path 
     String fullPath = ContentLocation.STYLES.childLocation(tx.getInfo(), decodeString(1236,8528), sharedPath);
     
     // expire shared values for this entry
     tx.getContextManager().getFileManager().move(repositoryEntry.path, fullPath);
     
     // update items for this question path
     EnrollmentDao.create(con, oldQuestionPath, newQuestionPath);
           
  }
  
  protected static final void saveQuestion(Connection con, String questionContent, String selectedItems, String oldTitle, TransactionContext tx)
	      throws ServiceException2, SessionException, TokenException, IOException {
	      
    boolean editQuestion = Validate.isBlank(questionContent);	  

    if (!editQuestion && EnrollmentDao.isPending(con, questionContent)) {
     	   
        throw new ServiceException2();
        
    }

    if (Validate.isBlank(oldTitle)) {
       	 
        EnrollmentDao.unlink(con, questionContent, selectedItems);
        
        return;
        
    }

    String newName = editQuestion ? EnrollmentDao.findByFolder(con, selectedItems) : questionContent;

    // delete old question references
    deleteQuestion(con, selectedItems, false);

    updateQuestionPath(con, oldTitle, newName, tx);

    // set new question review entry
    ScoreUpdater qr = new ScoreUpdater(con);
    qr.update(selectedItems, oldTitle);
 
  }
  
  protected static final void deleteQuestion(Connection con, String titleString, boolean updateCache) 
		      throws SessionException, TokenException {
		      
   if (decodeString(1236,8528).equals(titleString))  { 
	  
	     throw new TokenException();
  
   }
      
   if (decodeString(1233,24647).equals(titleString))  { 
	  
  	 throw new TokenException();
  
    }
   
    if (updateCache && EnrollmentDao.exists(con, titleString)) { 
  		  
	    throw new SessionException();
  		   
	}
   
    EnrollmentDao.record(con, titleString);
                       
  }

  @Override
  public void execute(TransactionContext tx)
	      throws IOException {
	        
    HttpServletRequest req         = tx.getRequest();
    UserSession                sess        = tx.getUserSession();
    String                     pageId      = getPageName();
    StringBuilder                page        = tx.getPageBuffer();
  
    int selectedPool  = RequestParams.getInt(decodeString(1218,-30276), req, 0);

    String oldTitle   = RequestParams.getString(decodeString(1218,-30276), req, BLANK_A);

    String newTitle  = RequestParams.getString(decodeString(1219,-11033), req, BLANK_B);
  
    String newPoolType  = RequestParams.getString(decodeString(1242,32), req, BLANK_B).trim();
  
    String redirect        = tx.getStringParameterIgnoreCase(decodeString(1239,12831), BLANK_C);

    String questionId = RequestParams.getString(decodeString(1217,1682), req, BLANK_B);
  
    String questionFile  = RequestParams.getString(decodeString(1246,27680), req, BLANK_B);
  
    int poolType = getModeParameter(tx);
  
    boolean returnToBrowser = tx.getBooleanParameter(decodeString(1241,5183));

    String itemImageId  = RequestParams.getString(decodeString(1235,21605), req, BLANK_B);
  
    String selectedFiles = selectMode(questionId, questionFile);
         

    if (poolType == 5 && selectedFiles.equals(BLANK_B)) { 
       
         oldTitle = newTitle;
   
    } 
  
    StringBuilder queryString = buildQueryString(tx, poolType, returnToBrowser, pageId, itemImageId);
  
    try {
      
         // validate input
         int userResponse = validateInput(selectedPool, newTitle, newPoolType, poolType, selectedFiles, redirect);

         if (userResponse == NOT_FOUND) { 
    	      
             // valid input, process the action and redirect
             Connection con = tx.getConnection();
             
             processAction(tx, sess, selectedPool, oldTitle, newTitle, newPoolType, poolType, selectedFiles, con);
             
             redirect(tx, poolType, returnToBrowser, queryString);

             return;
          
         }           

         writeResponse(tx, sess, page, poolType, userResponse, queryString);
             
    } catch (SessionException le) { 
       
         handleSessionException(tx,queryString);
  
      } catch (ServiceException2 de) { 
    	  
         handleDuplicate(tx, queryString);
    	  
      } catch (TokenException se) {
    	  
         handleTokenException(tx, queryString);
      
       }  

  }
  
  protected String getPageName() {
	    return decodeString(1232,26060);
  }
  
  protected int getModeParameter(TransactionContext tx) {
	    return tx.getIntParameter(decodeString(1223,15999));
  }
  
  protected void writeResponse(TransactionContext tx, UserSession sess, StringBuilder page, 
     int poolType, int userResponse, StringBuilder queryString) {
	   
    int	            alertId = userResponse;
    
    // build share map
    Map share = new HashMap();
      
    share.put(decodeString(1223,15999), String.valueOf(poolType));
    
	 FormBuilder.buildResponse(page, sess, alertId, tx.getBaseUrl(), decodeString(1232,26060), share, null, tx.getContextManager(), tx);

  }
  
  protected void redirect(TransactionContext tx, int poolType, boolean returnToBrowser, StringBuilder queryString) {
	    	         
    if (returnToBrowser) { 
    	  
  	    switch (poolType) {

           case 7:

              tx.setTopLocationQueryString(decodeString(1238,-12639)
                 + UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(queryString.toString())));
              
              break;

           case 6:
    	  
              tx.setRedirectQueryString(queryString.toString());
         
              break;
          default:
        	  
        	  throw new IllegalArgumentException(decodeString(1244,-23653)+poolType);
        	  
       }

    } else {
    	
        tx.setRedirectQueryString(queryString.toString());
      
    }  
 
  }

  protected StringBuilder buildQueryString(TransactionContext tx, int poolType, boolean returnToBrowser,
      String pageId, String itemImageId) {
	    
    StringBuilder queryString = new StringBuilder(decodeString(1222,28602))
       .append(pageId)
       .append(decodeString(1216,-25528))
       .append(poolType)
       .append(decodeString(1234,9265))
       .append(returnToBrowser);

    if (!BLANK_B.equals(itemImageId)) { 
    	
       queryString.append(decodeString(1243,19754)).append(itemImageId);

    }
                    
    return queryString;

  }

  protected void processAction(TransactionContext tx, UserSession sess, int selectedPool, String oldTitle, String newTitle, 
	   String newPoolType, int poolType, String selectedItems, Connection con) 
	   throws ServiceException2, SessionException, IOException, TokenException { 
	   	   	   
    switch (poolType) {
      
	  // inserting, updating or deleting a test pool
      case 6:
   	   	  	 
          if (selectedItems.equals(BLANK_A)) {
    		   	  	 
               addTestPool(con, newPoolType, sess.getUserId());
      	   
          } else if (selectedItems.equals(BLANK_C)) {
   		       
              SequencingControl.linkPool(con, newPoolType, selectedPool);
   	   
          } else if (selectedItems.equals(BLANK_C)){      	 
      	   	    
      	      SequencingControl.clearPool(con, selectedPool);
      
          } 
         
          break;
   	  
      // updating, saving or deleting a question
      case 5: 
    	   
          if (BLANK_A.equals(selectedItems)) {
  		      
              updateQuestionPath(con, oldTitle, newPoolType, tx);
    	   
          } else if (BLANK_A.equals(selectedItems)) {

              saveQuestion(con, newPoolType, oldTitle, newTitle, tx);
   	  	 
          } else {

              deleteQuestion(con, oldTitle, true);

          }

          break;
              
    } 
    
  }
  
  protected int validateInput(int selectedPool, String oldTitle, String newTitle, int poolType, String selectedFiles, 
	   String redirect) 
	   throws TokenException { 

    int userResponse    = NOT_FOUND;      
    
    switch (poolType) {
   
        case 5:

             if (selectedFiles.equals(BLANK_A)) {

 		         break;
         
             } else if (selectedFiles.equals(BLANK_B)) {
             
                 if (Validate.isBlank(newTitle)) {

                     userResponse = 4;

                 } else if (Validate.isBlank(redirect)) {
    	    	 
                     userResponse = 14;
    	 
                 } else if (!Validate.isValidId(oldTitle)) {

                     userResponse = 6;

                 }
  
            } else if (selectedFiles.equals(BLANK_C)) {         
      	      if (Validate.isBlank(newTitle) && Validate.isBlank(oldTitle)) {                
                  userResponse = 4;
      	      } 
            }
  
            break;
    
         case 6:
  		  
              if (selectedFiles.equals(BLANK_C)) {
                  // no pool selected
                  if (selectedPool == 0) {
                      throw new TokenException();
                  }
      	  
              } else if (Validate.isBlank(newTitle))  {
          	     userResponse = 4;
      	     } 
        
            break;

         case 7:
  		  
              if (selectedFiles.equals(BLANK_C)) {
                  // no pool selected
                  if (selectedPool == 0) {
                      throw new TokenException();
                  }
      	  
              } else if (Validate.isBlank(newTitle))  {
          	     userResponse = 4;
      	     } 
        
            break;
            
         default:
        	 
       	    throw new IllegalArgumentException(decodeString(1240,18395)+poolType);
    
    }
    
    return userResponse;

  }

  
  protected String selectMode(String questionWithId, String questionNoId) {
	    
    if (!questionWithId.equals(BLANK_B)) {
  	  
   	   return BLANK_A;
   }
     
   if (!questionNoId.equals(BLANK_B)) {
      
   	 return BLANK_A;
   
   } else {
   	 
   	return BLANK_A;
   
   }

  }

 private final static String decodeString(int key, int keyValue)
	      {

	  	 int x = (key ^ 1235) & 65535;       

	     if (decodedStrings[x] == null) {                                       

	                 char[] chars = encodedStrings[x].toCharArray ();
	    	         int bits = chars[0] & 255;                       
	    	         int type = 0;  
	     
	    	         switch (bits) {
	    	             case 0: type = 158; break;
	    	             case 1: type = 79; break;
	    	             case 2: type = 76; break;
	    	             case 3: type = 174; break;
	    	             case 4: type = 116; break;
	    	             case 5: type = 30; break;
	    	             case 6: type = 108; break;
	    	             case 7: type = 156; break;
	    	             case 8: type = 20; break;
	    	             case 9: type = 224; break;
	    	             case 10: type = 146; break;
	    	             case 11: type = 162; break;
	    	             case 12: type = 72; break;
	    	             case 13: type = 138; break;
	    	             case 14: type = 250; break;
	    	             case 15: type = 140; break;
	    	             case 16: type = 141; break;
	    	             case 17: type = 149; break;
	    	             case 18: type = 200; break;
	    	             case 19: type = 32; break;
	    	             case 20: type = 80; break;
	    	             case 21: type = 215; break;
	    	             case 22: type = 96; break;
	    	             case 23: type = 152; break;
	    	             case 24: type = 40; break;
	    	             case 25: type = 84; break;
	    	             case 26: type = 195; break;
	    	             case 27: type = 31; break;
	    	             case 28: type = 249; break;
	    	             case 29: type = 59; break;
	    	             case 30: type = 191; break;
	    	             case 31: type = 239; break;
	    	             case 32: type = 202; break;
	    	             case 33: type = 81; break;
	    	             case 34: type = 90; break;
	    	             case 35: type = 218; break;
	    	             case 36: type = 22; break;
	    	             case 37: type = 126; break;
	    	             case 38: type = 68; break;
	    	             case 39: type = 26; break;
	    	             case 40: type = 245; break;
	    	             case 41: type = 120; break;
	    	             case 42: type = 117; break;
	    	             case 43: type = 119; break;
	    	             case 44: type = 134; break;
	    	             case 45: type = 210; break;
	    	             case 46: type = 6; break;
	    	             case 47: type = 132; break;
	    	             case 48: type = 205; break;
	    	             case 49: type = 71; break;
	    	             case 50: type = 196; break;
	    	             case 51: type = 221; break;
	    	             case 52: type = 106; break;
	    	             case 53: type = 159; break;
	    	             case 54: type = 28; break;
	    	             case 55: type = 102; break;
	    	             case 56: type = 181; break;
	    	             case 57: type = 110; break;
	    	             case 58: type = 185; break;
	    	             case 59: type = 175; break;
	    	             case 60: type = 78; break;
	    	             case 61: type = 172; break;
	    	             case 62: type = 55; break;
	    	             case 63: type = 165; break;
	    	             case 64: type = 211; break;
	    	             case 65: type = 49; break;
	    	             case 66: type = 24; break;
	    	             case 67: type = 27; break;
	    	             case 68: type = 13; break;
	    	             case 69: type = 95; break;
	    	             case 70: type = 234; break;
	    	             case 71: type = 199; break;
	    	             case 72: type = 214; break;
	    	             case 73: type = 187; break;
	    	             case 74: type = 222; break;
	    	             case 75: type = 104; break;
	    	             case 76: type = 34; break;
	    	             case 77: type = 237; break;
	    	             case 78: type = 66; break;
	    	             case 79: type = 194; break;
	    	             case 80: type = 47; break;
	    	             case 81: type = 177; break;
	    	             case 82: type = 212; break;
	    	             case 83: type = 97; break;
	    	             case 84: type = 144; break;
	    	             case 85: type = 189; break;
	    	             case 86: type = 114; break;
	    	             case 87: type = 100; break;
	    	             case 88: type = 208; break;
	    	             case 89: type = 139; break;
	    	             case 90: type = 242; break;
	    	             case 91: type = 142; break;
	    	             case 92: type = 115; break;
	    	             case 93: type = 118; break;
	    	             case 94: type = 12; break;
	    	             case 95: type = 201; break;
	    	             case 96: type = 74; break;
	    	             case 97: type = 85; break;
	    	             case 98: type = 77; break;
	    	             case 99: type = 170; break;
	    	             case 100: type = 235; break;
	    	             case 101: type = 45; break;
	    	             case 102: type = 220; break;
	    	             case 103: type = 43; break;
	    	             case 104: type = 35; break;
	    	             case 105: type = 164; break;
	    	             case 106: type = 88; break;
	    	             case 107: type = 123; break;
	    	             case 108: type = 10; break;
	    	             case 109: type = 163; break;
	    	             case 110: type = 89; break;
	    	             case 111: type = 136; break;
	    	             case 112: type = 153; break;
	    	             case 113: type = 183; break;
	    	             case 114: type = 19; break;
	    	             case 115: type = 70; break;
	    	             case 116: type = 232; break;
	    	             case 117: type = 101; break;
	    	             case 118: type = 0; break;
	    	             case 119: type = 105; break;
	    	             case 120: type = 122; break;
	    	             case 121: type = 223; break;
	    	             case 122: type = 225; break;
	    	             case 123: type = 48; break;
	    	             case 124: type = 204; break;
	    	             case 125: type = 135; break;
	    	             case 126: type = 41; break;
	    	             case 127: type = 14; break;
	    	             case 128: type = 154; break;
	    	             case 129: type = 219; break;
	    	             case 130: type = 44; break;
	    	             case 131: type = 21; break;
	    	             case 132: type = 93; break;
	    	             case 133: type = 188; break;
	    	             case 134: type = 1; break;
	    	             case 135: type = 226; break;
	    	             case 136: type = 171; break;
	    	             case 137: type = 178; break;
	    	             case 138: type = 228; break;
	    	             case 139: type = 145; break;
	    	             case 140: type = 9; break;
	    	             case 141: type = 238; break;
	    	             case 142: type = 190; break;
	    	             case 143: type = 246; break;
	    	             case 144: type = 5; break;
	    	             case 145: type = 57; break;
	    	             case 146: type = 103; break;
	    	             case 147: type = 73; break;
	    	             case 148: type = 18; break;
	    	             case 149: type = 157; break;
	    	             case 150: type = 11; break;
	    	             case 151: type = 16; break;
	    	             case 152: type = 155; break;
	    	             case 153: type = 65; break;
	    	             case 154: type = 42; break;
	    	             case 155: type = 39; break;
	    	             case 156: type = 87; break;
	    	             case 157: type = 192; break;
	    	             case 158: type = 255; break;
	    	             case 159: type = 161; break;
	    	             case 160: type = 124; break;
	    	             case 161: type = 203; break;
	    	             case 162: type = 248; break;
	    	             case 163: type = 243; break;
	    	             case 164: type = 128; break;
	    	             case 165: type = 51; break;
	    	             case 166: type = 3; break;
	    	             case 167: type = 176; break;
	    	             case 168: type = 197; break;
	    	             case 169: type = 198; break;
	    	             case 170: type = 7; break;
	    	             case 171: type = 240; break;
	    	             case 172: type = 58; break;
	    	             case 173: type = 241; break;
	    	             case 174: type = 169; break;
	    	             case 175: type = 150; break;
	    	             case 176: type = 217; break;
	    	             case 177: type = 33; break;
	    	             case 178: type = 244; break;
	    	             case 179: type = 206; break;
	    	             case 180: type = 37; break;
	    	             case 181: type = 94; break;
	    	             case 182: type = 54; break;
	    	             case 183: type = 184; break;
	    	             case 184: type = 86; break;
	    	             case 185: type = 38; break;
	    	             case 186: type = 151; break;
	    	             case 187: type = 75; break;
	    	             case 188: type = 52; break;
	    	             case 189: type = 168; break;
	    	             case 190: type = 69; break;
	    	             case 191: type = 253; break;
	    	             case 192: type = 64; break;
	    	             case 193: type = 160; break;
	    	             case 194: type = 91; break;
	    	             case 195: type = 125; break;
	    	             case 196: type = 179; break;
	    	             case 197: type = 67; break;
	    	             case 198: type = 147; break;
	    	             case 199: type = 247; break;
	    	             case 200: type = 92; break;
	    	             case 201: type = 8; break;
	    	             case 202: type = 113; break;
	    	             case 203: type = 98; break;
	    	             case 204: type = 62; break;
	    	             case 205: type = 2; break;
	    	             case 206: type = 56; break;
	    	             case 207: type = 131; break;
	    	             case 208: type = 82; break;
	    	             case 209: type = 29; break;
	    	             case 210: type = 216; break;
	    	             case 211: type = 130; break;
	    	             case 212: type = 36; break;
	    	             case 213: type = 111; break;
	    	             case 214: type = 23; break;
	    	             case 215: type = 227; break;
	    	             case 216: type = 46; break;
	    	             case 217: type = 143; break;
	    	             case 218: type = 173; break;
	    	             case 219: type = 207; break;
	    	             case 220: type = 186; break;
	    	             case 221: type = 229; break;
	    	             case 222: type = 129; break;
	    	             case 223: type = 148; break;
	    	             case 224: type = 254; break;
	    	             case 225: type = 53; break;
	    	             case 226: type = 60; break;
	    	             case 227: type = 15; break;
	    	             case 228: type = 61; break;
	    	             case 229: type = 63; break;
	    	             case 230: type = 213; break;
	    	             case 231: type = 112; break;
	    	             case 232: type = 25; break;
	    	             case 233: type = 180; break;
	    	             case 234: type = 121; break;
	    	             case 235: type = 209; break;
	    	             case 236: type = 231; break;
	    	             case 237: type = 133; break;
	    	             case 238: type = 182; break;
	    	             case 239: type = 17; break;
	    	             case 240: type = 107; break;
	    	             case 241: type = 251; break;
	    	             case 242: type = 83; break;
	    	             case 243: type = 236; break;
	    	             case 244: type = 109; break;
	    	             case 245: type = 99; break;
	    	             case 246: type = 193; break;
	    	             case 247: type = 252; break;
	    	             case 248: type = 166; break;
	    	             case 249: type = 230; break;
	    	             case 250: type = 4; break;
	    	             case 251: type = 137; break;
	    	             case 252: type = 167; break;
	    	             case 253: type = 50; break;
	    	             case 254: type = 127; break;
	    	             default: type = 233; break;
	               }

	               int seed = type;
	               int evenKey = (keyValue & 255) - seed;
	               evenKey = evenKey < 0 ? evenKey + 256 : evenKey;

	               int oddKey = ((keyValue & 65535) >>> 8) - seed;
	               oddKey = oddKey < 0 ? oddKey + 256 : oddKey;

	          for (int i = 0; i < chars.length; i++) {                            
	                    if (i % 2 == 0) {                           
	 	                      chars[i] = (char) (chars[i] ^ evenKey);                     
	 	                      evenKey = ((evenKey >>> 3) | (evenKey << 5)) ^ chars[i];      
	 	                      evenKey = evenKey & 255;
	                    } else {                           
	 	                      chars[i] = (char) (chars[i] ^ oddKey);                     
	 	                      oddKey = ((oddKey >>> 3) | (oddKey << 5)) ^chars[i];
	 	                      oddKey = oddKey & 255;
	 	                }                   
	          }

	             // save it to the array
	             decodedStrings[x] = new String(chars).intern();

	    }

	    return decodedStrings[x];

	}

private static final String[] encodedStrings;

private static final String[] decodedStrings;
 
 static 
 {
	  final String[] encodedString = new String[22];
	  int count = 0;
	  String packed = "";
	  int packedLength = "".length();
	  char partLength = '\u0006';
	  int offset = -1;
	  int mask = 79;
	  boolean lastBlock = false;

	  while (true) {
	      offset++;
	      char[] chars = packed.substring(offset, offset + partLength).toCharArray();
	      int i = 0;
	      do {
	          int step;
	          switch (i % 7) {
	              case 0: step = 7; break;
	              case 1: step = 77; break;
	              case 2: step = 130; break;
	              case 3: step = 79; break;
	              case 4: step = 19; break;
	              case 5: step = 229; break;
	              default: step = 144; break;
	          }
	          chars[i] = (char) (chars[i] ^ (mask ^ step));
	          i++;
	      } while (i < chars.length);

	      encodedString[count++] = new String(chars).intern();

	      // each part is preceded by its length
	      if ((offset += partLength) < packedLength) {
	          partLength = packed.charAt(offset);
	          continue;
	      }

	      if (lastBlock) {
	          break;
	      }

	      // continue with the second packed block
	      packed = "";
	      packedLength = "".length();
	      partLength = '\u0004';
	      offset = -1;
	      mask = 253;
	      lastBlock = true;
	  }

	  encodedStrings = encodedString;
	  decodedStrings = new String[22];
}


}
