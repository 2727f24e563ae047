package com.lorlator.tx.question;

import com.google.common.base.Strings;
import com.google.common.base.Throwables;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.MessageException;
import com.lorlator.appl.ad.approval.QuestionApprovalException;
import com.lorlator.appl.ad.approval.QuestionApprovalService;
import com.lorlator.appl.esignature.ESignatureContext;
import com.lorlator.dao.appl.question.approval.QuestionApprovalDao;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.view.MessageView;
import com.lorlator.view.ViewContext;

public final class ApproveQuestion implements Transaction {
    @Override
    public final void execute(TransactionContext context) {
        try {
            String questionId = context.getStringParameter(decodeString(15356, -8948));
            ViewContext[] contexts = EditQuestionPool.pageContexts();
            String action = context.getStringParameter(decodeString(15340, 18605));
            String note = context.getStringParameter(decodeString(15345, -13200));
            String remarks = context.getStringParameter(decodeString(15350, 5496));
            ViewContext[] activeContexts = contexts;
            boolean ynFlag = context.getYnParameter(decodeString(15349, 9809));
            String statusComment = context.getStringParameter(decodeString(15348, -10967));
            String firstCarriedValue = context.getStringParameter(decodeString(15359, -12183));
            String secondCarriedValue = context.getStringParameter(decodeString(15357, 23905));
            String carriedQuery = "";
            if(!Validate.isBlank(firstCarriedValue)) {
                carriedQuery = carriedQuery + decodeString(15358, 13503) + UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(firstCarriedValue));
            }

            if(!Validate.isBlank(secondCarriedValue)) {
                carriedQuery = carriedQuery + decodeString(15341, -29290) + UrlEscapers.urlFormParameterEscaper().escape(Strings.nullToEmpty(secondCarriedValue));
            }

            ESignatureContext signature = ESignatureContext.of(context);
            QuestionApprovalDao approvalDao = new QuestionApprovalDao(context.getConnection(), context.getIDManager());

            handled: {
                if(action.equalsIgnoreCase(decodeString(15338, 22681))) {
                    approvalDao.recordReview(questionId, context.assignmentOrNull().getUserId(), remarks, signature);
                    context.setRedirectQueryString(decodeString(15354, 3161) + questionId + carriedQuery);
                    if(activeContexts != null) {
                        break handled;
                    }
                }

                if(action.equalsIgnoreCase(decodeString(15330, 21217))) {
                    approvalDao.setApproved(questionId, true, signature);
                    context.setRedirectQueryString(decodeString(15354, 3161) + questionId + carriedQuery);
                    if(activeContexts != null) {
                        break handled;
                    }
                }

                if(action.equalsIgnoreCase(decodeString(15352, 7518))) {
                    approvalDao.setApproved(questionId, false, signature);
                    context.setRedirectQueryString(decodeString(15354, 3161) + questionId + carriedQuery);
                    if(activeContexts != null) {
                        break handled;
                    }
                }

                // Map the requested action to a status code; anything unknown becomes 0
                int status;
                selected: {
                    if(action.equalsIgnoreCase(decodeString(15337, -32247))) {
                        if(ynFlag) {
                            status = 3;
                            if(activeContexts != null) {
                                break selected;
                            }
                        }

                        status = 1;
                        if(activeContexts != null) {
                            break selected;
                        }
                    }

                    if(action.equalsIgnoreCase(decodeString(15339, -9559))) {
                        status = 2;
                        if(activeContexts != null) {
                            break selected;
                        }
                    }

                    if(action.equalsIgnoreCase(decodeString(15343, -12960))) {
                        status = 3;
                        if(activeContexts != null) {
                            break selected;
                        }
                    }

                    if(action.equalsIgnoreCase(decodeString(15344, -16476))) {
                        status = 0;
                        if(activeContexts != null) {
                            break selected;
                        }
                    }

                    if(action.equalsIgnoreCase(decodeString(15342, -4948))) {
                        status = 4;
                        if(activeContexts != null) {
                            break selected;
                        }
                    }

                    if(action.equalsIgnoreCase(decodeString(15331, 8134))) {
                        status = 5;
                        if(activeContexts != null) {
                            break selected;
                        }
                    }

                    if(action.equalsIgnoreCase(decodeString(15353, -4260))) {
                        status = 6;
                        if(activeContexts != null) {
                            break selected;
                        }
                    }

                    status = 0;
                }

                try {
                    boolean noteSaved = false;
                    if(4 == status) {
                        context.setRedirectQueryString(decodeString(15354, 3161) + questionId + decodeString(15351, -29954));
                        if(activeContexts != null) {
                            break handled;
                        }
                    }

                    if(0 == status && note != null) {
                        QuestionApprovalService.saveNote(context.getConnection(), questionId, note, signature);
                        noteSaved = true;
                    }

                    QuestionApprovalService.updateStatus(context, questionId, status, statusComment);
                    context.setRedirectQueryString(decodeString(15354, 3161) + questionId + decodeString(15346, 14011) + (noteSaved?decodeString(15336, 30856):"") + carriedQuery);
                } catch (QuestionApprovalException approvalException) {
                    MessageView messageView = MessageView.create(context.getBundle().getString(decodeString(15355, 13353)), false);
                    context.setView(messageView.message(Validate.isBlank(approvalException.getMessage())?context.getBundle().getString(decodeString(15347, -22505)):approvalException.getMessage()).showBack(false));
                } catch (MessageException messageException) {
                    throw Throwables.propagate(messageException);
                }
            }

            context.getContextManager().questionRegistry().refresh(questionId);
        } catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    private static final String[] encodedStrings;
    private static final String[] decodedStrings;

    static {
        String[] encoded = new String[26];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0015';
        int position = -1;
        int key = 21;
        boolean lastPart = false;

        // Each chunk is preceded by its length; every char is masked with the key and a 7-step pattern
        while(true) {
            ++position;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int charIndex = 0;
            do {
                int mask;
                switch(charIndex % 7) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 37;
                    break;
                case 2:
                    mask = 141;
                    break;
                case 3:
                    mask = 196;
                    break;
                case 4:
                    mask = 128;
                    break;
                case 5:
                    mask = 177;
                    break;
                default:
                    mask = 251;
                    break;
                }

                chars[charIndex] = (char)(chars[charIndex] ^ (key ^ mask));
                ++charIndex;
            } while(charIndex < chars.length);

            encoded[count++] = (new String(chars)).intern();
            if((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if(lastPart) {
                break;
            }

            // The second packed block uses its own key
            lastPart = true;
            packed = "";
            packedLength = "".length();
            chunkLength = '\u0004';
            position = -1;
            key = 221;
        }

        encodedStrings = encoded;
        decodedStrings = new String[26];
    }

    private static String decodeString(int id, int seed) {
        int index = (id ^ 0x3bfa) & 0xffff;
        if(decodedStrings[index] == null) {
            char[] chars = encodedStrings[index].toCharArray();
            int shift;
            switch(chars[0] & 255) {
            case 0:
                shift = 230;
                break;
            case 1:
                shift = 97;
                break;
            case 2:
                shift = 218;
                break;
            case 3:
                shift = 124;
                break;
            case 4:
                shift = 72;
                break;
            case 5:
                shift = 112;
                break;
            case 6:
                shift = 203;
                break;
            case 7:
                shift = 110;
                break;
            case 8:
                shift = 73;
                break;
            case 9:
                shift = 129;
                break;
            case 10:
                shift = 207;
                break;
            case 11:
                shift = 197;
                break;
            case 12:
                shift = 244;
                break;
            case 13:
                shift = 101;
                break;
            case 14:
                shift = 92;
                break;
            case 15:
                shift = 167;
                break;
            case 16:
                shift = 139;
                break;
            case 17:
                shift = 246;
                break;
            case 18:
                shift = 243;
                break;
            case 19:
                shift = 96;
                break;
            case 20:
                shift = 143;
                break;
            case 21:
                shift = 220;
                break;
            case 22:
                shift = 200;
                break;
            case 23:
                shift = 19;
                break;
            case 24:
                shift = 17;
                break;
            case 25:
                shift = 137;
                break;
            case 26:
                shift = 90;
                break;
            case 27:
                shift = 74;
                break;
            case 28:
                shift = 152;
                break;
            case 29:
                shift = 8;
                break;
            case 30:
                shift = 131;
                break;
            case 31:
                shift = 166;
                break;
            case 32:
                shift = 99;
                break;
            case 33:
                shift = 16;
                break;
            case 34:
                shift = 198;
                break;
            case 35:
                shift = 242;
                break;
            case 36:
                shift = 59;
                break;
            case 37:
                shift = 180;
                break;
            case 38:
                shift = 252;
                break;
            case 39:
                shift = 20;
                break;
            case 40:
                shift = 11;
                break;
            case 41:
                shift = 216;
                break;
            case 42:
                shift = 93;
                break;
            case 43:
                shift = 141;
                break;
            case 44:
                shift = 223;
                break;
            case 45:
                shift = 127;
                break;
            case 46:
                shift = 104;
                break;
            case 47:
                shift = 211;
                break;
            case 48:
                shift = 183;
                break;
            case 49:
                shift = 168;
                break;
            case 50:
                shift = 15;
                break;
            case 51:
                shift = 225;
                break;
            case 52:
                shift = 67;
                break;
            case 53:
                shift = 213;
                break;
            case 54:
                shift = 221;
                break;
            case 55:
                shift = 30;
                break;
            case 56:
                shift = 229;
                break;
            case 57:
                shift = 219;
                break;
            case 58:
                shift = 134;
                break;
            case 59:
                shift = 163;
                break;
            case 60:
                shift = 217;
                break;
            case 61:
                shift = 233;
                break;
            case 62:
                shift = 119;
                break;
            case 63:
                shift = 65;
                break;
            case 64:
                shift = 22;
                break;
            case 65:
                shift = 10;
                break;
            case 66:
                shift = 125;
                break;
            case 67:
                shift = 24;
                break;
            case 68:
                shift = 89;
                break;
            case 69:
                shift = 80;
                break;
            case 70:
                shift = 178;
                break;
            case 71:
                shift = 151;
                break;
            case 72:
                shift = 182;
                break;
            case 73:
                shift = 34;
                break;
            case 74:
                shift = 171;
                break;
            case 75:
                shift = 164;
                break;
            case 76:
                shift = 250;
                break;
            case 77:
                shift = 206;
                break;
            case 78:
                shift = 95;
                break;
            case 79:
                shift = 135;
                break;
            case 80:
                shift = 18;
                break;
            case 81:
                shift = 185;
                break;
            case 82:
                shift = 77;
                break;
            case 83:
                shift = 215;
                break;
            case 84:
                shift = 86;
                break;
            case 85:
                shift = 169;
                break;
            case 86:
                shift = 133;
                break;
            case 87:
                shift = 87;
                break;
            case 88:
                shift = 238;
                break;
            case 89:
                shift = 186;
                break;
            case 90:
                shift = 240;
                break;
            case 91:
                shift = 53;
                break;
            case 92:
                shift = 21;
                break;
            case 93:
                shift = 40;
                break;
            case 94:
                shift = 9;
                break;
            case 95:
                shift = 249;
                break;
            case 96:
                shift = 136;
                break;
            case 97:
                shift = 236;
                break;
            case 98:
                shift = 226;
                break;
            case 99:
                shift = 103;
                break;
            case 100:
                shift = 194;
                break;
            case 101:
                shift = 84;
                break;
            case 102:
                shift = 78;
                break;
            case 103:
                shift = 49;
                break;
            case 104:
                shift = 38;
                break;
            case 105:
                shift = 162;
                break;
            case 106:
                shift = 209;
                break;
            case 107:
                shift = 191;
                break;
            case 108:
                shift = 227;
                break;
            case 109:
                shift = 234;
                break;
            case 110:
                shift = 108;
                break;
            case 111:
                shift = 100;
                break;
            case 112:
                shift = 25;
                break;
            case 113:
                shift = 63;
                break;
            case 114:
                shift = 37;
                break;
            case 115:
                shift = 155;
                break;
            case 116:
                shift = 62;
                break;
            case 117:
                shift = 41;
                break;
            case 118:
                shift = 201;
                break;
            case 119:
                shift = 192;
                break;
            case 120:
                shift = 36;
                break;
            case 121:
                shift = 85;
                break;
            case 122:
                shift = 231;
                break;
            case 123:
                shift = 102;
                break;
            case 124:
                shift = 60;
                break;
            case 125:
                shift = 56;
                break;
            case 126:
                shift = 212;
                break;
            case 127:
                shift = 23;
                break;
            case 128:
                shift = 88;
                break;
            case 129:
                shift = 253;
                break;
            case 130:
                shift = 205;
                break;
            case 131:
                shift = 109;
                break;
            case 132:
                shift = 239;
                break;
            case 133:
                shift = 27;
                break;
            case 134:
                shift = 248;
                break;
            case 135:
                shift = 173;
                break;
            case 136:
                shift = 241;
                break;
            case 137:
                shift = 98;
                break;
            case 138:
                shift = 172;
                break;
            case 139:
                shift = 71;
                break;
            case 140:
                shift = 132;
                break;
            case 141:
                shift = 188;
                break;
            case 142:
                shift = 122;
                break;
            case 143:
                shift = 177;
                break;
            case 144:
                shift = 174;
                break;
            case 145:
                shift = 29;
                break;
            case 146:
                shift = 190;
                break;
            case 147:
                shift = 145;
                break;
            case 148:
                shift = 184;
                break;
            case 149:
                shift = 157;
                break;
            case 150:
                shift = 70;
                break;
            case 151:
                shift = 4;
                break;
            case 152:
                shift = 204;
                break;
            case 153:
                shift = 57;
                break;
            case 154:
                shift = 39;
                break;
            case 155:
                shift = 154;
                break;
            case 156:
                shift = 45;
                break;
            case 157:
                shift = 28;
                break;
            case 158:
                shift = 81;
                break;
            case 159:
                shift = 50;
                break;
            case 160:
                shift = 83;
                break;
            case 161:
                shift = 115;
                break;
            case 162:
                shift = 107;
                break;
            case 163:
                shift = 179;
                break;
            case 164:
                shift = 35;
                break;
            case 165:
                shift = 195;
                break;
            case 166:
                shift = 121;
                break;
            case 167:
                shift = 7;
                break;
            case 168:
                shift = 232;
                break;
            case 169:
                shift = 14;
                break;
            case 170:
                shift = 113;
                break;
            case 171:
                shift = 165;
                break;
            case 172:
                shift = 0;
                break;
            case 173:
                shift = 193;
                break;
            case 174:
                shift = 55;
                break;
            case 175:
                shift = 69;
                break;
            case 176:
                shift = 26;
                break;
            case 177:
                shift = 5;
                break;
            case 178:
                shift = 68;
                break;
            case 179:
                shift = 222;
                break;
            case 180:
                shift = 138;
                break;
            case 181:
                shift = 189;
                break;
            case 182:
                shift = 160;
                break;
            case 183:
                shift = 48;
                break;
            case 184:
                shift = 126;
                break;
            case 185:
                shift = 120;
                break;
            case 186:
                shift = 161;
                break;
            case 187:
                shift = 142;
                break;
            case 188:
                shift = 196;
                break;
            case 189:
                shift = 149;
                break;
            case 190:
                shift = 66;
                break;
            case 191:
                shift = 54;
                break;
            case 192:
                shift = 202;
                break;
            case 193:
                shift = 6;
                break;
            case 194:
                shift = 199;
                break;
            case 195:
                shift = 106;
                break;
            case 196:
                shift = 33;
                break;
            case 197:
                shift = 79;
                break;
            case 198:
                shift = 76;
                break;
            case 199:
                shift = 32;
                break;
            case 200:
                shift = 224;
                break;
            case 201:
                shift = 12;
                break;
            case 202:
                shift = 43;
                break;
            case 203:
                shift = 1;
                break;
            case 204:
                shift = 3;
                break;
            case 205:
                shift = 146;
                break;
            case 206:
                shift = 245;
                break;
            case 207:
                shift = 64;
                break;
            case 208:
                shift = 158;
                break;
            case 209:
                shift = 148;
                break;
            case 210:
                shift = 255;
                break;
            case 211:
                shift = 111;
                break;
            case 212:
                shift = 140;
                break;
            case 213:
                shift = 150;
                break;
            case 214:
                shift = 118;
                break;
            case 215:
                shift = 105;
                break;
            case 216:
                shift = 235;
                break;
            case 217:
                shift = 210;
                break;
            case 218:
                shift = 2;
                break;
            case 219:
                shift = 228;
                break;
            case 220:
                shift = 208;
                break;
            case 221:
                shift = 114;
                break;
            case 222:
                shift = 156;
                break;
            case 223:
                shift = 91;
                break;
            case 224:
                shift = 47;
                break;
            case 225:
                shift = 153;
                break;
            case 226:
                shift = 61;
                break;
            case 227:
                shift = 130;
                break;
            case 228:
                shift = 117;
                break;
            case 229:
                shift = 123;
                break;
            case 230:
                shift = 42;
                break;
            case 231:
                shift = 247;
                break;
            case 232:
                shift = 159;
                break;
            case 233:
                shift = 128;
                break;
            case 234:
                shift = 176;
                break;
            case 235:
                shift = 75;
                break;
            case 236:
                shift = 175;
                break;
            case 237:
                shift = 44;
                break;
            case 238:
                shift = 187;
                break;
            case 239:
                shift = 82;
                break;
            case 240:
                shift = 181;
                break;
            case 241:
                shift = 237;
                break;
            case 242:
                shift = 116;
                break;
            case 243:
                shift = 51;
                break;
            case 244:
                shift = 46;
                break;
            case 245:
                shift = 214;
                break;
            case 246:
                shift = 254;
                break;
            case 247:
                shift = 13;
                break;
            case 248:
                shift = 52;
                break;
            case 249:
                shift = 147;
                break;
            case 250:
                shift = 94;
                break;
            case 251:
                shift = 144;
                break;
            case 252:
                shift = 251;
                break;
            case 253:
                shift = 58;
                break;
            case 254:
                shift = 31;
                break;
            default:
                shift = 170;
            }

            int offset = shift;
            int evenKey = (seed & 255) - shift;
            if(evenKey < 0) {
                evenKey += 256;
            }

            int oddKey = ((seed & '\uffff') >>> 8) - offset;
            if(oddKey < 0) {
                oddKey += 256;
            }

            for(int charIndex = 0; charIndex < chars.length; ++charIndex) {
                if(charIndex % 2 == 0) {
                    chars[charIndex] = (char)(chars[charIndex] ^ evenKey);
                    evenKey = (evenKey >>> 3 | evenKey << 3 + 2) ^ chars[charIndex];
                    evenKey &= 255;
                } else {
                    chars[charIndex] = (char)(chars[charIndex] ^ oddKey);
                    oddKey = (oddKey >>> 3 | oddKey << 3 + 2) ^ chars[charIndex];
                    oddKey &= 255;
                }
            }

            decodedStrings[index] = (new String(chars)).intern();
        }

        return decodedStrings[index];
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
