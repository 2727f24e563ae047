package com.lorlator.custom.m.d;

import com.google.common.base.Strings;
import com.google.common.net.UrlEscapers;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.user.name.UserName;
import com.lorlator.core.UserSession;
import com.lorlator.graph.Clock;
import com.lorlator.scoring.transcript.TranscriptRecord;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.AttributeValue;
import com.lorlator.util.BooleanText;
import com.lorlator.util.EKPDate;
import com.lorlator.util.FormFields;
import com.lorlator.util.MessageBundle;
import com.lorlator.util.TemplateWriter;
import com.lorlator.view.html.HtmlCell;
import com.lorlator.view.html.HtmlLink;
import com.lorlator.view.html.SelectField;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.H2;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.P;
import org.apache.ecs.html.TD;
import org.apache.ecs.html.THead;
import org.apache.ecs.html.TR;
import org.apache.ecs.html.Table;

abstract class AbstractLdsListTran implements Transaction {
	protected static final String EMPTY = "";
	private static final String[] encrypted;
	private static final String[] cache;

	static {
		String[] decoded = new String[110];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\n';
		int key = 121;
		int pos = -1;
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;
			// unmask each character with the table key and its position
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 100;
					break;
				case 1:
					mask = 206;
					break;
				case 2:
					mask = 242;
					break;
				case 3:
					mask = 64;
					break;
				case 4:
					mask = 60;
					break;
				case 5:
					mask = 123;
					break;
				default:
					mask = 118;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (key != 121) {
				break;
			}
			// second table
			data = "";
			dataLength = "".length();
			chunkLength = '\u0004';
			key = 38;
			pos = -1;
		}
		encrypted = decoded;
		cache = new String[110];
	}

	protected AbstractLdsListTran() {}

	private static final String[] getChoices() {
		String[] list = {decrypt(12951, 4801), decrypt(13028, 22389), decrypt(12964, -21235), decrypt(13046, 24165),
				decrypt(12974, -10998), decrypt(12947, -12486), decrypt(12963, -2434), decrypt(12975, 17176),
				decrypt(12960, 8290), decrypt(12999, 6435), decrypt(13044, 10759), decrypt(13020, -30937), decrypt(13030, -22736),
				decrypt(12967, -9028), decrypt(13038, 16223), decrypt(12986, -9841)};
		return list;
	}

	protected static final String getSearchQuery() {
		return decrypt(12980, 12578);
	}

	@Override
	public void execute(TransactionContext cc) throws SQLException {
		UserSession us = cc.getUserSession();
		ResourceBundle bundle = cc.getBundle();
		StringBuilder bf = cc.getPageBuffer();
		TemplateWriter.writeHeader(bf, cc.getContextManager(), cc);
		String uid = isFlagEnabled(cc) ? us.getViewedUserId() : us.getUserId();
		bf.append(new BR());
		bf.append(decrypt(13023, 4877));
		bf.append(new H2(getHeading(cc)));
		if (!isFlagEnabled(cc)) {
			bf.append(decrypt(12950, -17626));
		}
		bf.append(new BR());
		bf.append(new BR());
		String tx = bundle.getString(decrypt(13036, -3413));
		String jumpUrl = cc.getTransactionUrl(getDefaultTransaction(cc));
		String choice = cc.getStringParameter(decrypt(13051, 3276), EMPTY);
		Timestamp bg = null, en = null;
		if (!choice.equals(EMPTY)) {
			bg = getYearStart(choice, 0);
			en = getYearStart(choice, 1);
		}
		bf.append(decrypt(12953, -22705));
		int cnt = appendEntries(cc, uid, isFlagEnabled(cc), choice, bg, en);
		if (isRestricted(cc)) {
			int records = renderRecords(cc, uid, isFlagEnabled(cc), bg, en);
			if (records == 0) {
				bf.append(decrypt(13037, 25600)).append(decrypt(12952, -24752)).append(bundle.getString(decrypt(13048, 14395)))
				.append(decrypt(13041, 11671));
				bf.append(decrypt(13019, -31928)).append(bundle.getString(decrypt(12944, -11724))).append(decrypt(12966, 2847));
			}
		}
		if (cnt > 0) {
			bf.append(decrypt(13040, -174));
			FormFields.appendButton(bf, tx, (decrypt(13011, 22068)) + jumpUrl + "");
			bf.append(decrypt(13003, -28137));
			if (isRestricted(cc)) {
				FormFields.appendButton(bf, bundle.getString(decrypt(12965, 15630)),
						(decrypt(13011, 22068)) + cc.getContextManager().makeUrl((decrypt(13054, 17238))
								+ uid + (decrypt(13009, 29042))
								+ cc.getUserSession().getChecksum(uid) + (decrypt(12979, 23126))
								+ BooleanText.toYn(isFlagEnabled(cc))) + "");
				bf.append(decrypt(13003, -28137));
			}
			FormFields.appendButton(bf, bundle.getString(decrypt(12995, -5747)),
					(decrypt(13011, 22068)) + cc.getContextManager().makeUrl((decrypt(13004, 23947))
							+ uid + (decrypt(13009, 29042))
							+ cc.getUserSession().getChecksum(uid) + (decrypt(12979, 23126)) + BooleanText.toYn(
									isFlagEnabled(cc))) + "");
			bf.append(decrypt(12993, -9433));
		} else {
			bf.append(decrypt(13050, 9938));
			FormFields.appendButton(bf, tx, (decrypt(13011, 22068)) + jumpUrl + "");
			bf.append(decrypt(13003, -28137));
			if (isRestricted(cc)) {
				FormFields.appendButton(bf, bundle.getString(decrypt(12965, 15630)),
						(decrypt(13011, 22068)) + cc.getContextManager().makeUrl((decrypt(13054, 17238))
								+ uid + (decrypt(13009, 29042))
								+ cc.getUserSession().getChecksum(uid) + (decrypt(12979, 23126))
								+ BooleanText.toYn(isFlagEnabled(cc))) + "");
			}
			bf.append(decrypt(12978, -31478));
		}
		bf.append(decrypt(12993, -9433));
		bf.append(decrypt(13034, -13312));
	}

	protected static final String getDefaultTransaction(TransactionContext cc) {
		return isFlagEnabled(cc) ? (cc.getUserSession().isAdministrator() ? decrypt(13029, -13041) : decrypt(12969, 11825))
				: (cc.getAccessControl().hasPermission(MenuPermission.LEARN_MENU) ? decrypt(13000, -14880)
						: cc.getUserSession().getProfile().getHomeTx());
	}

	protected static final String getHeading(TransactionContext cc) {
		ResourceBundle bundle = cc.getBundle();
		return isFlagEnabled(cc) ?
				MessageFormat.format(bundle.getString((decrypt(13033, 11597))),
						cc.getContextManager().getNameFormatter().formatNameAndPid(UserName.load(
								cc.getConnection(), cc.getUserSession().getViewedUserId()))) :
				bundle.getString((decrypt(13049, 8899)));
	}

	protected static final boolean isFlagEnabled(TransactionContext cc) {
		return cc.getYnParameter(decrypt(13006, -8415));
	}

	protected static final boolean isRestricted(TransactionContext cc) {
		return !(cc.getContextManager().getSystemInfo().getEdition().isUnrestricted());
	}

	protected static final int appendEntries(
			TransactionContext cc, String uid, boolean isFlagEnabled, String choice,
			Timestamp bg, Timestamp en) throws SQLException {
		return renderEntries(cc.getPageBuffer(), cc, uid, isFlagEnabled, choice, bg, en);
	}

	protected static final int renderEntries(
			StringBuilder buf, TransactionContext cc, String user, boolean make,
			String choice, Timestamp begin, Timestamp end) throws SQLException {
		var bundle = cc.getBundle();
		final var mm = cc.getContextManager();
		String sb = EMPTY, ts;
		Timestamp en = null;
		int cnt = 0, fl = 0;
		ts = decrypt(13017, 29091).toLowerCase();
		final var cn = cc.getConnection();
		final var sql = getSearchQuery();
		var ps = cn.prepareStatement(sql);
		try {
			ps.setString(1, user);
			ps.setString(2, user);
			var rs = ps.executeQuery();
			try {
				String lcIn = EMPTY;
				String lcUser = EMPTY;
				while (rs.next()) {
					var rm = rs.getInt(8);
					if (rm >= CourseStatus.values().length) {
						rm = CourseStatus.UNKNOWN.ordinal();
					}
					var cb = CourseStatus.values()[rm];
					if (cb == CourseStatus.ADMINISTRATIVE_ENTRY || cb == CourseStatus.APPROVAL_DENIED) {
						continue;
					}
					if (++cnt == 1) {
						if (cc.getContextManager().getSettings().showListNotice.isOn()) {
							buf.append(new P().setAlign(decrypt(12968, 25154)).addElement(bundle.getString(decrypt(13002, 15062))));
						}
						buf.append(new BR());
						var sc = createSelect(cc, choice, bundle.getString(decrypt(12981, 4150)));
						buf.append(
								new Table().addElement(new TR().addElement(new TD().addElement(sc.getLabel()).setVAlign(decrypt(12994, -14554)))
										.addElement(new TD().addElement(buildUrl(cc, sc, make))
												.setVAlign(decrypt(12994, -14554)))).toString());
						buf.append(decrypt(12987, 32062));
						String[] lbs = {bundle.getString(decrypt(12985, -23286)),
								bundle.getString(decrypt(13008, 13888)),
								bundle.getString(decrypt(12955, 8368)),
								bundle.getString(decrypt(12956, 11249)),
								bundle.getString(decrypt(12991, -13885))};
						var row1 = new TR();
						for (var e : lbs) {
							row1.addElement(
									new HtmlCell(e).setAlign(
											decrypt(12968, 25154)).setClass(decrypt(12971, 2601)));
						}
						row1.setClass(decrypt(12971, 2601));
						buf.append(new THead().addElement(row1).toString());
						sb = bundle.getString(decrypt(12996, 32449));
						buf.append(decrypt(13024, 32714));
					}
					String id = rs.getString(1).trim();
					var ss = StringUtils
							.defaultString(rs.getString(2), decrypt(13031, 7746)).trim();
					String in = rs.getString(3);
					var jn = in == null;
					String cg = rs.getString(4).trim();
					var st = rs.getString(5);
					var start = rs.getTimestamp(6);
					final var ti = rs.getTimestamp(7);
					final var cm = Module.fromLabel(rs.getString(9));
					var sharedCode = StringUtils.defaultString(rs.getString(11)).trim();
					var rw = cb == CourseStatus.RESOURCE;
					var detail = StringUtils.defaultString(rs.getString(13), "");
					String column14 = rs.getString(14);
					var primaryValue = column14 == null ? StringUtils.defaultString(rs.getString(12), "") : column14;
					var linkParam = rs.getString(15);
					String column17 = rs.getString(17);
					var secondaryValue = column17 == null ? StringUtils.defaultString(rs.getString(16), "") : column17;
					var extraParam = rs.getString(18);
					if (Module.ROOT.equals(cm)) {
						en = start;
					}
					if (begin != null) {
						// entries without column 3 are dated by the last guest-mode start
						Timestamp when = jn ? start : en;
						if (when == null || when.equals(EKPDate.toBeConfirmed())) {
							when = Clock.now();
						}
						if (begin.after(when) || end.before(when)) {
							continue;
						}
					}
					if ((!lcIn.equals(ss) || mm.getGroupingRules().startsNewGroup(lcUser, id)) && !jn) {
						lcIn = ss;
						lcUser = id;
						buf.append(decrypt(13016, 8423)).append(ts).append(decrypt(12976, -19692)).append(ts)
						.append("");
						if (!ss.equals(decrypt(13031, 7746))) {
							buf.append(decrypt(13007, -27763)).append(
									cc.getContextManager().makeUrl(decrypt(12959, -14721))).append(ss);
							buf.append(decrypt(12979, 23126)).append(BooleanText.toYn(make)).append(
									decrypt(12954, -31431) + linkParam).append(decrypt(13014, 2690) + extraParam);
							buf.append(decrypt(13032, -15201)).append(
									UrlEscapers.urlFormParameterEscaper()
									.escape(Strings.nullToEmpty(in)));
							buf.append(decrypt(12984, 28589)).append(sb).append(decrypt(12997, -17789));
							buf.append(decrypt(12973, 2157));
						}
						buf.append(in).append(decrypt(12983, 16724)).append(ts)
						.append("" + detail + decrypt(13018, 8742));
						if (ts.equals(decrypt(13017, 29091))) {
							ts = decrypt(13045, 10460);
						} else {
							ts = decrypt(13017, 29091);
						}
					}
					if (Module.ROOT.equals(cm)) {
						continue;
					}
					buf.append(decrypt(12990, -25016)).append(ts).append(decrypt(13055, -25121)).append(ts).append("");
					if (!jn) {
						buf.append(decrypt(12958, -7367));
					}
					buf.append(decrypt(13007, -27763)).append(cc.getContextManager().makeUrl(decrypt(13012, 10107)));
					buf.append(cb == CourseStatus.SHARED ? sharedCode : id);
					buf.append(decrypt(12979, 23126)).append(BooleanText.toYn(make));
					buf.append(decrypt(12961, 10483)).append(sb)
					.append(decrypt(12997, -17789));
					buf.append(decrypt(12992, -11011));
					buf.append(cc.getTitleAndIdFormat()
							.format(new AttributeValue(st, cg)));
					buf.append(decrypt(12972, 18973));
					buf.append(decrypt(12962, -25833));
					buf.append(decrypt(13005, 28593)).append(ts).append("");
					if (start.equals(EKPDate.toBeConfirmed()) && cm.showsToBeConfirmed()) {
						buf.append(bundle.getString(decrypt(13022, 2424)));
					} else {
						buf.append(EKPDate.showCourseDate(start, null, cm, cc.calendarFactory(), cc.getLocale()));
					}
					buf.append(decrypt(12962, -25833));
					buf.append(decrypt(13035, -19817)).append(ts).append("");
					if (ti != null) {
						buf.append(EKPDate.showCourseDate(ti, null, cm, cc.calendarFactory(), cc.getLocale()));
					}
					buf.append(decrypt(13052, 7141));
					buf.append(decrypt(13035, -19817)).append(ts).append("");
					buf.append(cb.getLabel().localize(cc.getLocale()).toUpperCase());
					buf.append(decrypt(13052, 7141));
					buf.append(decrypt(13035, -19817)).append(ts).append("");
					if (!rw) {
						var adm = Module.COURSES.equals(cm) || Module.PRIMARY.equals(cm)
								|| Module.SECONDARY.equals(cm) || Module.SPECIAL.equals(cm);
						final var msg = adm ? detail
								: (mm.getSettings().preferPrimaryValue.isOn() ? primaryValue : secondaryValue);
						buf.append(TranscriptRecord.format(msg, cc.getLocale()));
					}
					buf.append(decrypt(13018, 8742));
					fl = 1;
					if (ts.equalsIgnoreCase(decrypt(13017, 29091))) {
						ts = decrypt(13045, 10460);
					} else {
						ts = decrypt(13017, 29091);
					}
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		if (cnt > 0) {
			buf.append(decrypt(12982, 32550));
		}
		if (fl == 0) {
			buf.append(decrypt(12998, -2840)).append(bundle.getString(decrypt(12989, 6299)))
			.append(decrypt(13039, -20748));
			buf.append(decrypt(13019, -31928)).append(bundle.getString(decrypt(12944, -11724))).append(decrypt(12966, 2847));
		}
		return cnt;
	}

	protected static final int renderRecords(
			TransactionContext cc, String uid, boolean flag, Timestamp begin,
			Timestamp end) throws SQLException {
		MessageBundle bundle = cc.getBundle();
		String url = cc.getContextManager().getResources()
				.getImageUrl();
		StringBuilder bf = cc.getPageBuffer();
		int cnt = 0;
		String ts = decrypt(13017, 29091);
		var cn = cc.getConnection();
		String txt = EMPTY;
		var sql = decrypt(12977, 9139);
		var ps = cn.prepareStatement(sql);
		try {
			ps.setString(1, uid);
			var rs = ps.executeQuery();
			try {
				while (rs.next()) {
					cnt++;
					if (cnt == 1) {
						bf.append(decrypt(13010, 30756)).append(decrypt(12952, -24752)).append(bundle.getString(decrypt(13048, 14395)))
						.append(decrypt(13041, 11671));
						bf.append(decrypt(12987, 32062));
						bf.append(decrypt(13026, 15582) + new HtmlCell(bundle.getString(decrypt(12985, -23286))).setClass(decrypt(12971, 2601))
								+ new HtmlCell(bundle.getString(decrypt(13008, 13888))).setClass(decrypt(12971, 2601)) + decrypt(13001, 20655));
						txt = bundle.getMessage(decrypt(12996, 32449));
					}
					var title = rs.getString(1).trim();
					var mid = rs.getString(2);
					var st = rs.getTimestamp(3);
					if (begin != null) {
						Timestamp tst = st;
						if (tst == null || tst.equals(EKPDate.toBeConfirmed())) {
							tst = new Timestamp(System.currentTimeMillis());
						}
						if (begin.after(tst)) {
							continue;
						}
						if (end.before(tst)) {
							continue;
						}
					}
					if (cnt != 1) {
						bf.append(decrypt(13013, 24573));
					}
					bf.append(decrypt(13016, 8423)).append(ts).append(decrypt(13027, -17166)).append(ts).append("");
					bf.append(decrypt(13007, -27763)).append(cc.getContextManager().makeUrl(decrypt(12988, -2039)))
					.append(title)
					.append(decrypt(13015, -29187)).append(uid).append(decrypt(13009, 29042))
					.append(cc.getUserSession().getChecksum(uid))
					.append(decrypt(12979, 23126)).append(BooleanText.toYn(flag))
					.append(decrypt(12984, 28589)).append(txt).append(decrypt(12997, -17789))
					.append(decrypt(12973, 2157));
					var lk = new HtmlLink(Module.COURSES.decorate(
							url), 0, decrypt(12970, -9187));
					bf.append(lk);
					bf.append(mid).append(decrypt(12946, 27227));
					bf.append(decrypt(13035, -19817)).append(ts).append("");
					bf.append(EKPDate.showDate(new Date(st.getTime()), false, true, cc.getLocale(), cc.calendarFactory(), false));
					bf.append(decrypt(13052, 7141));
					bf.append(decrypt(13001, 20655));
					if (ts.equals(decrypt(13017, 29091))) {
						ts = decrypt(13045, 10460);
					} else {
						ts = decrypt(13017, 29091);
					}
				}
			} finally {
				rs.close();
			}
		} finally {
			ps.close();
		}
		if (cnt > 0) {
			bf.append(decrypt(13043, -27553));
		}

		return cnt;
	}

	protected static final String buildUrl(TransactionContext cc, SelectField sc, boolean flag) {
		StringBuilder bf = new StringBuilder(1000);
		bf.append(decrypt(12945, 22738)).append(cc.getBaseUrl()).append(decrypt(13053, -1273));
		bf.append(FormFields.hidden(decrypt(13021, -29000), 
				decrypt(13042, 25864)));
		bf.append(FormFields.hidden(decrypt(13006, -8415), flag ? EMPTY : EMPTY));
		bf.append(sc.getSelect());
		bf.append(decrypt(13047, 741));
		return bf.toString();
	}

	private static final SelectField createSelect(TransactionContext cc, String choice, String prompt) {
		ResourceBundle bundle = cc.getBundle();
		List list = new ArrayList<>();
		list.add(new Option().setValue(EMPTY).setSelected(choice.equals(EMPTY))
				.addElement(bundle.getString(decrypt(12957, -17084))));
		String[] choices = getChoices();
		for (String d : choices) {
			Option o = new Option().setValue(d).setSelected(choice.equals(d))
					.addElement(d);
			list.add(o);
		}
		var sb = new SelectField(decrypt(13051, 3276), prompt, decrypt(13051, 3276), list, cc.getLocale());
		sb.getSelect().setOnChange(decrypt(13025, 15498));
		return sb;
	}

	protected static final Timestamp getYearStart(String choice, int year) {
		var cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, Integer.parseInt(choice) + year);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		return new Timestamp(cal.getTime().getTime());
	}

	// resolves a masked string constant by id and key, caching the result
	private static String decrypt(int id, int key) {
		int slot = (id ^ 0x32fb) & 0xffff;
		if (cache[slot] == null) {
			char[] chars = encrypted[slot].toCharArray();
			int seed;
			switch (chars[0] & 0xff) {
			case 0: seed = 214; break;
			case 1: seed = 9; break;
			case 2: seed = 174; break;
			case 3: seed = 49; break;
			case 4: seed = 243; break;
			case 5: seed = 204; break;
			case 6: seed = 144; break;
			case 7: seed = 141; break;
			case 8: seed = 39; break;
			case 9: seed = 54; break;
			case 10: seed = 115; break;
			case 11: seed = 158; break;
			case 12: seed = 219; break;
			case 13: seed = 235; break;
			case 14: seed = 97; break;
			case 15: seed = 45; break;
			case 16: seed = 78; break;
			case 17: seed = 116; break;
			case 18: seed = 139; break;
			case 19: seed = 84; break;
			case 20: seed = 221; break;
			case 21: seed = 175; break;
			case 22: seed = 207; break;
			case 23: seed = 47; break;
			case 24: seed = 234; break;
			case 25: seed = 216; break;
			case 26: seed = 240; break;
			case 27: seed = 190; break;
			case 28: seed = 91; break;
			case 29: seed = 252; break;
			case 30: seed = 194; break;
			case 31: seed = 255; break;
			case 32: seed = 212; break;
			case 33: seed = 237; break;
			case 34: seed = 90; break;
			case 35: seed = 64; break;
			case 36: seed = 92; break;
			case 37: seed = 50; break;
			case 38: seed = 10; break;
			case 39: seed = 193; break;
			case 40: seed = 145; break;
			case 41: seed = 172; break;
			case 42: seed = 89; break;
			case 43: seed = 233; break;
			case 44: seed = 201; break;
			case 45: seed = 251; break;
			case 46: seed = 106; break;
			case 47: seed = 120; break;
			case 48: seed = 232; break;
			case 49: seed = 20; break;
			case 50: seed = 82; break;
			case 51: seed = 57; break;
			case 52: seed = 112; break;
			case 53: seed = 166; break;
			case 54: seed = 123; break;
			case 55: seed = 27; break;
			case 56: seed = 188; break;
			case 57: seed = 148; break;
			case 58: seed = 226; break;
			case 59: seed = 43; break;
			case 60: seed = 102; break;
			case 61: seed = 40; break;
			case 62: seed = 29; break;
			case 63: seed = 228; break;
			case 64: seed = 94; break;
			case 65: seed = 16; break;
			case 66: seed = 197; break;
			case 67: seed = 108; break;
			case 68: seed = 149; break;
			case 69: seed = 32; break;
			case 70: seed = 22; break;
			case 71: seed = 55; break;
			case 72: seed = 213; break;
			case 73: seed = 24; break;
			case 74: seed = 137; break;
			case 75: seed = 230; break;
			case 76: seed = 52; break;
			case 77: seed = 31; break;
			case 78: seed = 86; break;
			case 79: seed = 159; break;
			case 80: seed = 253; break;
			case 81: seed = 164; break;
			case 82: seed = 227; break;
			case 83: seed = 122; break;
			case 84: seed = 107; break;
			case 85: seed = 223; break;
			case 86: seed = 104; break;
			case 87: seed = 111; break;
			case 88: seed = 195; break;
			case 89: seed = 169; break;
			case 90: seed = 77; break;
			case 91: seed = 11; break;
			case 92: seed = 217; break;
			case 93: seed = 17; break;
			case 94: seed = 152; break;
			case 95: seed = 76; break;
			case 96: seed = 51; break;
			case 97: seed = 53; break;
			case 98: seed = 224; break;
			case 99: seed = 79; break;
			case 100: seed = 130; break;
			case 101: seed = 191; break;
			case 102: seed = 182; break;
			case 103: seed = 33; break;
			case 104: seed = 189; break;
			case 105: seed = 93; break;
			case 106: seed = 117; break;
			case 107: seed = 6; break;
			case 108: seed = 236; break;
			case 109: seed = 1; break;
			case 110: seed = 254; break;
			case 111: seed = 196; break;
			case 112: seed = 142; break;
			case 113: seed = 135; break;
			case 114: seed = 206; break;
			case 115: seed = 118; break;
			case 116: seed = 62; break;
			case 117: seed = 8; break;
			case 118: seed = 167; break;
			case 119: seed = 131; break;
			case 120: seed = 134; break;
			case 121: seed = 225; break;
			case 122: seed = 12; break;
			case 123: seed = 140; break;
			case 124: seed = 110; break;
			case 125: seed = 248; break;
			case 126: seed = 5; break;
			case 127: seed = 154; break;
			case 128: seed = 95; break;
			case 129: seed = 21; break;
			case 130: seed = 36; break;
			case 131: seed = 199; break;
			case 132: seed = 72; break;
			case 133: seed = 176; break;
			case 134: seed = 99; break;
			case 135: seed = 220; break;
			case 136: seed = 4; break;
			case 137: seed = 239; break;
			case 138: seed = 80; break;
			case 139: seed = 14; break;
			case 140: seed = 163; break;
			case 141: seed = 170; break;
			case 142: seed = 242; break;
			case 143: seed = 132; break;
			case 144: seed = 15; break;
			case 145: seed = 247; break;
			case 146: seed = 147; break;
			case 147: seed = 222; break;
			case 148: seed = 155; break;
			case 149: seed = 171; break;
			case 150: seed = 83; break;
			case 151: seed = 126; break;
			case 152: seed = 177; break;
			case 153: seed = 208; break;
			case 154: seed = 157; break;
			case 155: seed = 69; break;
			case 156: seed = 68; break;
			case 157: seed = 67; break;
			case 158: seed = 38; break;
			case 159: seed = 81; break;
			case 160: seed = 66; break;
			case 161: seed = 178; break;
			case 162: seed = 28; break;
			case 163: seed = 218; break;
			case 164: seed = 127; break;
			case 165: seed = 73; break;
			case 166: seed = 42; break;
			case 167: seed = 146; break;
			case 168: seed = 105; break;
			case 169: seed = 26; break;
			case 170: seed = 202; break;
			case 171: seed = 153; break;
			case 172: seed = 13; break;
			case 173: seed = 173; break;
			case 174: seed = 98; break;
			case 175: seed = 162; break;
			case 176: seed = 18; break;
			case 177: seed = 229; break;
			case 178: seed = 35; break;
			case 179: seed = 210; break;
			case 180: seed = 181; break;
			case 181: seed = 238; break;
			case 182: seed = 85; break;
			case 183: seed = 168; break;
			case 184: seed = 101; break;
			case 185: seed = 136; break;
			case 186: seed = 60; break;
			case 187: seed = 160; break;
			case 188: seed = 125; break;
			case 189: seed = 88; break;
			case 190: seed = 151; break;
			case 191: seed = 25; break;
			case 192: seed = 2; break;
			case 193: seed = 7; break;
			case 194: seed = 124; break;
			case 195: seed = 203; break;
			case 196: seed = 3; break;
			case 197: seed = 0; break;
			case 198: seed = 19; break;
			case 199: seed = 161; break;
			case 200: seed = 250; break;
			case 201: seed = 71; break;
			case 202: seed = 114; break;
			case 203: seed = 179; break;
			case 204: seed = 34; break;
			case 205: seed = 41; break;
			case 206: seed = 59; break;
			case 207: seed = 184; break;
			case 208: seed = 100; break;
			case 209: seed = 87; break;
			case 210: seed = 121; break;
			case 211: seed = 249; break;
			case 212: seed = 215; break;
			case 213: seed = 109; break;
			case 214: seed = 128; break;
			case 215: seed = 246; break;
			case 216: seed = 65; break;
			case 217: seed = 30; break;
			case 218: seed = 119; break;
			case 219: seed = 200; break;
			case 220: seed = 113; break;
			case 221: seed = 143; break;
			case 222: seed = 46; break;
			case 223: seed = 96; break;
			case 224: seed = 192; break;
			case 225: seed = 58; break;
			case 226: seed = 165; break;
			case 227: seed = 183; break;
			case 228: seed = 244; break;
			case 229: seed = 187; break;
			case 230: seed = 74; break;
			case 231: seed = 138; break;
			case 232: seed = 186; break;
			case 233: seed = 48; break;
			case 234: seed = 241; break;
			case 235: seed = 156; break;
			case 236: seed = 23; break;
			case 237: seed = 209; break;
			case 238: seed = 63; break;
			case 239: seed = 211; break;
			case 240: seed = 61; break;
			case 241: seed = 70; break;
			case 242: seed = 75; break;
			case 243: seed = 205; break;
			case 244: seed = 150; break;
			case 245: seed = 56; break;
			case 246: seed = 103; break;
			case 247: seed = 133; break;
			case 248: seed = 185; break;
			case 249: seed = 231; break;
			case 250: seed = 180; break;
			case 251: seed = 198; break;
			case 252: seed = 37; break;
			case 253: seed = 245; break;
			case 254: seed = 129; break;
			default: seed = 44; break;
			}
			int evenKey = (key & 0xff) - seed;
			if (evenKey < 0) {
				evenKey += 256;
			}
			int oddKey = ((key & 0xffff) >>> 8) - seed;
			if (oddKey < 0) {
				oddKey += 256;
			}
			for (int index = 0; index < chars.length; index++) {
				if (index % 2 == 0) {
					chars[index] = (char) (chars[index] ^ evenKey);
					evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[index]) & 0xff;
				} else {
					chars[index] = (char) (chars[index] ^ oddKey);
					oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[index]) & 0xff;
				}
			}
			cache[slot] = new String(chars).intern();
		}
		return cache[slot];
	}
}
