package com.lorlator.screen;
import com.lorlator.appl.access.AccessLevel;
import com.lorlator.appl.access.AccessRights;
import com.lorlator.appl.page.MenuPermission;
import com.lorlator.core.Info;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.util.FormFields;
import com.lorlator.util.HtmlWriter;
import com.lorlator.view.PageContext;
import com.lorlator.view.markup.HtmlLink;

public final class MenuRenderer
{
	public static final int DEFAULT_LEVEL   = 1;
	public static final int MAX_LEVEL       = 100;

	public static final void appendPanel(UserSession userSession, StringBuilder builder, 
		int reqid, ContextManager cm, PageContext pageContext)
	{
		Info info = cm.getInfo();
		boolean printVersion = Layout.isCompact();
		decode(-13377, -8146);

		final String prefix = info.lookup(pageContext.getLayout(), decode(-13511, -19730));

		// In the compact layout each panel also renders the panels that follow it.
		switch(reqid)
		{
		case 0:
			return;

		case 1:
			builder.append(decode(-13366, -29067));
			builder.append(decode(-14261, 23421)).append(decode(-13781, -24500))
					.append(decode(-13333, 3576));
			builder.append(info.describeUser(userSession, cm)).append(decode(-13523, 2462));
			builder.append(decode(-14261, 23421)).append(decode(-13377, -8146))
					.append(decode(-13339, 17694));
			builder.append(pageContext.getLogicalDomain().getIdentifier()).append(decode(-13547, 7295));
			builder.append(decode(-14261, 23421)).append(decode(-13490, 4521))
					.append(decode(-13609, -20377));
			builder.append(decode(-13375, -24238)).append(decode(-13575, 6122));
			builder.append(decode(-14243, 27958));
			builder.append(decode(-13623, 15855)).append(pageContext.formattedName());
			builder.append(decode(-13710, -970));
			builder.append(cm.getFormatter().format(pageContext.assignmentOrNull().getId()));
			appendHiddenForm(builder, decode(-14082, -27040), pageContext);
			builder.append(decode(-13784, 19254));
			if( !printVersion ) {
				return;
			}

		case 3:
			HtmlWriter.beginScript(builder);
			HtmlWriter.writeFunction(builder, decode(-14239, -26186), prefix+decode(-13313, -9918), prefix+decode(-13764, 1163));
			HtmlWriter.writeFunction(builder, decode(-13656, 2882), prefix+decode(-13320, 3446), prefix+decode(-13427, -5623));
			HtmlWriter.writeFunction(builder, decode(-13513, -22090), prefix+decode(-13332, 28526), prefix+decode(-13525, -18316));
			HtmlWriter.endScript(builder);

			builder.append(decode(-14145, -26807));
			builder.append(decode(-13512, -20388)).append(pageContext.formattedName());
			builder.append(decode(-14333, -5124));
			builder.append(cm.getFormatter().format(pageContext.assignmentOrNull().getId()));
			builder.append(decode(-13346, 10074));
			builder.append(decode(-13758, 9147));
			builder.append(decode(-13807, -9190));
			FormFields.appendField(
				builder,
				decode(-13768, 24625),
				decode(-14239, -26186),
				prefix + decode(-13764, 1163),
				decode(-14236, 15405) + pageContext.getLogicalDomain().getIdentifier(), decode(-13377, -8146));
			builder.append(decode(-13802, -32010));
			FormFields.appendSelect(
				builder,
				decode(-14141, -6686),
				decode(-13656, 2882),
				prefix + decode(-13427, -5623),
				"", decode(-13490, 4521),
				decode(-14126, -2111));
			appendHiddenForm(builder, decode(-14082, -27040), pageContext);
			builder.append(decode(-13802, -32010));
			FormFields.appendField(
				builder,
				decode(-13743, 1335),
				decode(-13513, -22090),
				prefix + decode(-13525, -18316),
				info.describeUser(userSession, cm), decode(-13781, -24500));
			builder.append(decode(-13702, -30343));
			builder.append(decode(-14084, -14190));
			if( !printVersion ) {
				return;
			}

		case 8:
			HtmlWriter.beginScript(builder);
			HtmlWriter.writeFunction(builder, decode(-14239, -26186), prefix+decode(-13313, -9918), prefix+decode(-13764, 1163));
			HtmlWriter.writeFunction(builder, decode(-13656, 2882), prefix+decode(-13320, 3446), prefix+decode(-13427, -5623));
			HtmlWriter.writeFunction(builder, decode(-13513, -22090), prefix+decode(-13332, 28526), prefix+decode(-13525, -18316));
			HtmlWriter.endScript(builder);

			builder.append(decode(-14145, -26807));
			builder.append(decode(-14185, -13535));
			builder.append(decode(-14281, 1048));
			FormFields.appendField(
				builder,
				decode(-13768, 24625),
				decode(-14239, -26186),
				prefix + decode(-13764, 1163),
				decode(-14236, 15405) + pageContext.getLogicalDomain().getIdentifier(), decode(-13377, -8146));
			builder.append(decode(-13580, 23834));
			FormFields.appendSelect(
				builder,
				decode(-14141, -6686),
				decode(-13656, 2882),
				prefix + decode(-13427, -5623),
				"", decode(-13490, 4521),
				decode(-14126, -2111));
			appendHiddenForm(builder, decode(-14082, -27040), pageContext);
			builder.append(decode(-13580, 23834));
			FormFields.appendField(
				builder,
				decode(-13743, 1335),
				decode(-13513, -22090),
				prefix + decode(-13525, -18316),
				info.describeUser(userSession, cm), decode(-13781, -24500));
			builder.append(decode(-13702, -30343));
			builder.append(decode(-14084, -14190));
			builder.append(decode(-13636, -22106)).append(pageContext.formattedName()).append(decode(-13614, -8672));
			builder.append(cm.getFormatter().format(pageContext.assignmentOrNull().getId()));
			builder.append(decode(-14256, -25607));
			if( !printVersion ) {
				return;
			}

		case 5:
			builder.append(decode(-14159, -18111));
			builder.append(decode(-14313, 21035)).append(pageContext.formattedName());
			builder.append(decode(-13631, -21194));
			builder.append(cm.getFormatter().format(pageContext.assignmentOrNull().getId()));
			builder.append(decode(-13784, 19254));
			if( !printVersion ) {
				return;
			}

		case 9:
			builder.append(decode(-14197, -12682));
			builder.append(decode(-14185, -13535));
			builder.append(decode(-13952, 3839));
			builder.append(cm.getPersonFormatter().formatNameAndPid(pageContext.assignmentOrNull().getAssigneeId()));
			builder.append(decode(-13661, -23759));
			if( !printVersion ) {
				return;
			}

		case 2:
			builder.append(decode(-13371, 30201));
			builder.append(decode(-13495, -16723));
			builder.append(decode(-13382, -21535)).append(pageContext.formattedName());
			builder.append(decode(-13409, -3508));
			builder.append(cm.getFormatter().format(pageContext.assignmentOrNull().getId()));
			builder.append(decode(-13784, 19254));
			if( !printVersion ) {
				return;
			}

		case 7:
			builder.append(decode(-14319, -23247));
			builder.append(decode(-14168, 4389));
			builder.append(decode(-14189, -24601)).append(pageContext.formattedName());
			builder.append(decode(-13626, -27921));
			builder.append(cm.getFormatter().format(pageContext.assignmentOrNull().getId()));
			builder.append(decode(-13784, 19254));
			if( !printVersion ) {
				return;
			}

		case 4:
			HtmlWriter.beginScript(builder);
			HtmlWriter.writeFunction(builder, decode(-14239, -26186), prefix+decode(-13313, -9918), prefix+decode(-13764, 1163));
			HtmlWriter.writeFunction(builder, decode(-13656, 2882), prefix+decode(-13320, 3446), prefix+decode(-13427, -5623));
			HtmlWriter.writeFunction(builder, decode(-13513, -22090), prefix+decode(-13332, 28526), prefix+decode(-13525, -18316));
			HtmlWriter.endScript(builder);

			builder.append(decode(-14145, -26807));
			builder.append(decode(-14185, -13535));
			builder.append(decode(-14281, 1048));
			FormFields.appendField(
				builder,
				decode(-13768, 24625),
				decode(-14239, -26186),
				prefix + decode(-13764, 1163),
				decode(-14236, 15405) + pageContext.getLogicalDomain().getIdentifier(), decode(-13377, -8146));
			builder.append(decode(-13580, 23834));
			FormFields.appendSelect(
				builder,
				decode(-14141, -6686),
				decode(-13656, 2882),
				prefix + decode(-13427, -5623),
				"", decode(-13490, 4521),
				decode(-14126, -2111));
			appendHiddenForm(builder, decode(-14082, -27040), pageContext);
			builder.append(decode(-13580, 23834));
			FormFields.appendField(
				builder,
				decode(-13743, 1335),
				decode(-13513, -22090),
				prefix + decode(-13525, -18316),
				info.describeUser(userSession, cm), decode(-13781, -24500));
			builder.append(decode(-13702, -30343));
			builder.append(decode(-14084, -14190));
			if( !printVersion ) {
				return;
			}

		case 6:
			String formAction = info.getRootPath() + userSession.getSettings().getDirectory() + decode(-13799, 15821);
			HtmlWriter.beginScript(builder);
			HtmlWriter.writeFunction(builder, decode(-14239, -26186), prefix+decode(-13313, -9918), prefix+decode(-13764, 1163));
			HtmlWriter.writeFunction(builder, decode(-13656, 2882), prefix+decode(-13320, 3446), prefix+decode(-13427, -5623));
			HtmlWriter.writeFunction(builder, decode(-13513, -22090), prefix+decode(-13332, 28526), prefix+decode(-13525, -18316));
			HtmlWriter.endScript(builder);

			builder.append(new HtmlLink(formAction, 0, decode(-13496, -15124)));
			builder.append(decode(-13682, -3539));
			FormFields.appendField(
				builder,
				decode(-13743, 1335),
				decode(-13513, -22090),
				prefix + decode(-13525, -18316),
				info.describeUser(userSession, cm), decode(-13781, -24500));
			builder.append(decode(-13699, -9520));
			builder.append(decode(-13462, -22038));
			FormFields.appendField(
				builder,
				decode(-13768, 24625),
				decode(-14239, -26186),
				prefix + decode(-13764, 1163),
				decode(-14236, 15405) + pageContext.getLogicalDomain().getIdentifier(), decode(-13377, -8146));
			builder.append(decode(-14160, -26646));
			FormFields.appendSelect(
				builder,
				decode(-14141, -6686),
				decode(-13656, 2882),
				prefix + decode(-13427, -5623),
				"", decode(-13490, 4521),
				decode(-14126, -2111));
			appendHiddenForm(builder, decode(-14082, -27040), pageContext);
			builder.append(decode(-13393, 22794));
			builder.append(decode(-14243, 27958));
			builder.append(decode(-13374, 23215)).append(pageContext.formattedName());
			builder.append(decode(-13589, 2063));
			builder.append(cm.getFormatter().format(pageContext.assignmentOrNull().getId()));
			builder.append(decode(-13784, 19254));
			break;

		default:
			return;
		}
	}

	public static final void appendMenu(
		StringBuilder builder,
		UserSession userSession,
		int reqid,
		ContextManager cm,
		PageContext pageContext)
	{
		Info info = cm.getInfo();
		boolean sterile = Layout.isGrouped();
		final String prefix = info.lookup(userSession.getSettings(), "");
		AccessRights rights = userSession.getRights();

		// Outside the grouped layout the navigation falls through to the full menu.
		switch(reqid) {

		case 14:

			builder.append(HtmlWriter.escape(prefix + decode(-13644, -8337)));
			builder.append(HtmlWriter.escape(prefix + decode(-13615, -28103)));
			builder.append(HtmlWriter.escape(prefix + decode(-13319, -28745)));
			if( sterile ) {
				return;
			}

		case 23:

			builder.append(HtmlWriter.escape(prefix + decode(-13644, -8337)));
			builder.append(HtmlWriter.escape(prefix + decode(-13615, -28103)));
			builder.append(HtmlWriter.escape(prefix + decode(-13383, 25402)));
			if( sterile ) {
				return;
			}

		case 3:
			break;

		default:
			return;
		}

		final String contextPath = cm.getContextPath();

		HtmlWriter.beginScript(builder);
		builder.append(decode(-13406, -18927));
		builder.append(decode(-13677, 19221));
		builder.append(decode(-13744, -885));
		builder.append(decode(-13668, 1189));
		builder.append(decode(-13747, 14777));
		builder.append(decode(-13538, 4594));
		builder.append(decode(-14231, -19840) + info.getRootPath() + decode(-13491, 14718));
		builder.append(decode(-13568, 2189));
		builder.append(decode(-13627, -20539));
		builder.append(decode(-13450, 28756));
		builder.append(decode(-13761, -25008));
		builder.append(decode(-13570, 16894));
		builder.append(decode(-13790, -9336));
		builder.append(decode(-14090, -15249));
		builder.append(decode(-13595, -23480));
		builder.append(decode(-13773, 17167));
		builder.append(decode(-13638, 4114));
		builder.append(decode(-14176, -24975));
		builder.append(decode(-14321, 3987));
		builder.append(decode(-13501, -15140));
		builder.append(decode(-13566, -23098));
		builder.append(decode(-13526, 12527));
		builder.append(decode(-13517, 27924));
		builder.append(decode(-14093, 1635));
		builder.append(decode(-13536, 27853));
		builder.append(decode(-13596, 16216));
		builder.append(decode(-13436, -5534));
		builder.append(decode(-14179, 10617));
		builder.append(decode(-13390, 30862));
		builder.append(decode(-13557, -28280));
		builder.append(decode(-14310, 10719));
		builder.append(decode(-13688, 14418));
		builder.append(decode(-13396, 22616));
		builder.append(decode(-13787, 27724));
		builder.append(decode(-13349, -7356));
		builder.append(decode(-14208, -28095));
		builder.append(decode(-13622, -25545));
		builder.append(decode(-13411, -888));
		builder.append(decode(-13593, -20176));
		builder.append(decode(-13785, -28738));
		builder.append(decode(-14135, -12148));
		builder.append(decode(-13406, -18927));
		builder.append(decode(-14336, -20788));
		builder.append(decode(-14139, -14784));
		builder.append(decode(-14318, 392));
		builder.append(decode(-13326, -16117));
		builder.append(decode(-13735, 29067));
		builder.append(decode(-14202, 2415));
		builder.append(decode(-14213, -28051));
		builder.append(decode(-14120, -115));
		builder.append(decode(-14133, -31912));
		builder.append(decode(-14335, 31544));
		builder.append(decode(-14322, 18125));
		builder.append(decode(-13428, -31154));
		builder.append(decode(-14309, 20251));
		builder.append(decode(-13372, -12576));
		builder.append(decode(-13630, 10161));
		builder.append(decode(-13765, -13048));
		builder.append(decode(-13365, -15136));
		builder.append(decode(-13572, 6282));
		builder.append(decode(-13398, 30445));
		builder.append(decode(-13812, 17881));
		builder.append(decode(-13930, 13958));
		builder.append(decode(-14191, -906));
		builder.append(decode(-13694, 7180));
		builder.append(decode(-14088, -22208));
		builder.append(decode(-13544, -7477));
		builder.append(decode(-14294, 26247));

		String homeTx = userSession.getSettings().getHomeTx();

		builder.append(decode(-14146, 12040)).append(pageContext.getTransactionUrl(homeTx)).append(decode(-14325, 11796));
		builder.append(decode(-13742, -15732)).append(contextPath).append(decode(-14174, -14060));
		builder.append(decode(-13379, -12476)).append(contextPath).append(decode(-13571, 26005)).append(decode(-14085, -847));
		builder.append(decode(-14140, -14324)).append(contextPath).append(decode(-13327, -26588)).append(decode(-14085, -847));
		builder.append(decode(-13649, -6623)).append(contextPath).append(decode(-14285, -22957)).append(decode(-14085, -847));
		builder.append(decode(-13499, 30836)).append(contextPath).append(decode(-13484, -27707));

		if (rights.levelOf(MenuPermission.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal() )
		{
			builder.append(decode(-14326, 7267)).append(contextPath).append(decode(-14293, -14971));
		}

		builder.append(decode(-13934, 23545));
		builder.append(decode(-13726, -9640));

		if (rights.levelOf(MenuPermission.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal() )
		{
			builder.append(decode(-13546, 8772)).append(contextPath).append(decode(-13708, -27351));
		}

		builder.append(decode(-13586, -32707) + info.describeUser(userSession, cm) + decode(-13488, -5674)).append(decode(-13422, -12683));
		builder.append(decode(-13673, 27232)).append(decode(-14237, -21881));
		builder.append(decode(-14149, 6518));
		builder.append(decode(-13720, -31098));
		builder.append(decode(-13321, 5579));
		builder.append(decode(-14134, 12625)).append(contextPath).append(decode(-14157, 28098));
		builder.append(decode(-13674, -22527)).append(contextPath).append(decode(-13345, 22012));
		builder.append(decode(-13456, -3790)).append(contextPath).append(decode(-13676, -4420));
		builder.append(decode(-13338, 31190)).append(contextPath).append(decode(-13786, 11640));
		builder.append(decode(-13795, 20486)).append(contextPath).append(decode(-14087, -29700));
		builder.append(decode(-13324, 30747)).append(contextPath).append(decode(-13583, -19192));
		builder.append(decode(-14132, 13968)).append(contextPath).append(decode(-13806, 29910));
		builder.append(decode(-14149, 6518));
		builder.append(decode(-14278, -10969));
		builder.append(decode(-13704, 13836));
		builder.append(decode(-14129, -16070)).append(contextPath).append(decode(-14101, 30510));
		builder.append(decode(-13745, -7687)).append(contextPath).append(decode(-13697, 4861));
		builder.append(decode(-14149, 6518));

		if (rights.levelOf(MenuPermission.REVIEW_MENU.code()) > AccessLevel.NO_ACCESS.ordinal() )
		{
			builder.append(decode(-13739, 14756));
			builder.append(decode(-13704, 13836));

			if (rights.levelOf(MenuPermission.ORGANIZATION_REVIEW.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-14113, 31559)).append(contextPath).append(decode(-13459, 18221));
			}

			if (rights.levelOf(MenuPermission.GROUP_REVIEW.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13443, 853)).append(contextPath).append(decode(-13924, 26134));
			}

			if (rights.levelOf(MenuPermission.DIRECT_APPRAISER_REVIEW.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13760, -20375)).append(contextPath).append(decode(-13590, 21245));
			}

			if (rights.levelOf(MenuPermission.ENROLLMENT_APPROVAL.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-14182, 22933)).append(contextPath).append(decode(-14316, 14725));
			}

			if (rights.levelOf(MenuPermission.INSTRUCTOR.code()) > AccessLevel.NO_ACCESS.ordinal() &&
					com.lorlator.tx.screen.menuitem.MenuItemFilter.accepts(userSession, cm.getUser()))
			{
				builder.append(decode(-13687, 25460)).append(contextPath).append(decode(-13434, 339));
			}
			builder.append(decode(-14149, 6518));
		}

		if( rights.levelOf(MenuPermission.MANAGE_MENU.code()) > AccessLevel.NO_ACCESS.ordinal() )
		{
			builder.append(decode(-13778, -27535));
			builder.append(decode(-13704, 13836));

			if( rights.levelOf (MenuPermission.CATALOG_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13922, -17069)).append(contextPath).append(decode(-14320, -29814));
			}

			if( rights.levelOf (MenuPermission.EXAM_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13754, 5284)).append(contextPath).append(decode(-14125, -24763));
			}

			if( rights.levelOf(MenuPermission.USER_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13543, -7275)).append(contextPath).append(decode(-14221, 2940));
			}

			if( rights.levelOf(MenuPermission.NEWS_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-14175, 4980)).append(contextPath).append(decode(-13946, -23039));
			}

			if( rights.levelOf(MenuPermission.COMMUNITY_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13597, 32003)).append(contextPath).append(decode(-13634, -32767));
			}

			if( rights.levelOf(MenuPermission.COMPETENCY_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13648, 761)).append(contextPath).append(decode(-13509, 27619));
			}

			if( rights.levelOf(MenuPermission.REPORT_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-13497, -6577)).append(contextPath).append(decode(-14334, 4490));
			}

			if( rights.levelOf(MenuPermission.REPOSITORY_MANAGER.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-14214, -7045)).append(contextPath).append(decode(-13782, -32582)).append(decode(-14085, -847));
			}

			if( rights.levelOf(MenuPermission.SYSTEM_ADMINISTRATION.code()) > AccessLevel.NO_ACCESS.ordinal() )
			{
				builder.append(decode(-14121, -3147)).append(contextPath).append(decode(-13810, 8795));
			}
			builder.append(decode(-14149, 6518));
		}

		HtmlWriter.endScript(builder);
		builder.append(HtmlWriter.escape(prefix + decode(-14275, 27881)));
		builder.append("\n");
		builder.append(decode(-13805, 20471));
		builder.append("");
		builder.append(new HtmlLink(prefix + decode(-14162, 229), decode(-13496, -15124)).setClass(decode(-13329, 24614)));
		builder.append(decode(-13678, 27242));
		appendHiddenForm(builder, decode(-13560, -28916), pageContext);
	}
}
