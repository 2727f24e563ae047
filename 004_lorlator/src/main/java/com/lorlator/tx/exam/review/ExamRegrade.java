package com.lorlator.tx.exam.review;

import com.lorlator.A.jdbc.QueryRunner;
import com.lorlator.A.jdbc.StringParameter;
import com.lorlator.graph.SqlParameter;
import com.lorlator.appl.allocation.Module;
import com.lorlator.appl.ad.TemplateUtil;
import com.lorlator.appl.ad.RendererFactory;
import com.lorlator.appl.assessment.Exam;
import com.lorlator.appl.assessment.RegradeEntry;
import com.lorlator.appl.assessment.ScoreUnit;
import com.lorlator.appl.assessment.permissions.ScoreRecord;
import com.lorlator.appl.assessment.permissions.StudentRecord;
import com.lorlator.appl.CourseLookup;
import com.lorlator.appl.Course;
import com.lorlator.appl.course.CourseStatus;
import com.lorlator.appl.user.name.StudentName;
import com.lorlator.core.ContextManager;
import com.lorlator.core.UserSession;
import com.lorlator.dao.appl.regrade.RegradeEntryDao;
import com.lorlator.dao.appl.regrade.scoring.ScoreProportions;
import com.lorlator.transaction.Transaction;
import com.lorlator.transaction.TransactionContext;
import com.lorlator.util.Validate;
import com.lorlator.util.FormFields;
import com.lorlator.util.TemplateWriter;
import com.lorlator.util.StringLimiter;
import com.lorlator.util.HtmlWriter;
import com.lorlator.util.AttributeValue;
import com.lorlator.view.ViewContext;
import com.lorlator.view.form.LabelledTextArea;
import com.lorlator.view.form.SelectField;
import com.lorlator.view.form.HtmlCell;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.ecs.html.BR;
import org.apache.ecs.html.Input;
import org.apache.ecs.html.Option;
import org.apache.ecs.html.TextArea;

/**
 * Page for updating exam scores.
 */	
public final class ExamRegrade implements Transaction {

	private static final int displayLimit = 150;
	
	@Override
	public final void execute(final TransactionContext $context) throws SQLException {
		final ResourceBundle $b = $context.getBundle();		
		final StringBuilder $buffer = $context.getPageBuffer();
		int $testMode = ConfigFlags.get();
		RegradeParams $params = new RegradeParams(null);
		RegradeParams.setRawValue($params, $context.getStringParameter(decode(6225, 4659)));
		RegradeParams.setStudentId($params, $context.getStringParameter(decode(6266, 18091), null));
		RegradeParams.setCourseId($params, $context.getStringParameter(decode(6247, 12216), null));
		RegradeParams.setExamCode($params, $context.getStringParameter(decode(6149, -20325), ""));
		RegradeParams.setPointsFrom($params, $context.getIntParameter(RegradeParams.getExamCode($params) + decode(6205, 4738)));
		RegradeParams.setPointsTo($params, $context.getIntParameter(RegradeParams.getExamCode($params) + decode(6361, 19600)));
		String $page = $context.getStringParameter(decode(6366, 22415), decode(6252, 10980));
		Connection $db = $context.getConnection();

		if(RegradeParams.getStudentId($params) == null) {
                    resolveParameters($db, $params);
                }

		ContextManager $cm = $context.getContextManager();
		CourseLookup $lookup = $cm.getServices().getCourseLookup();
		Course $course = $lookup.findCourse($db, RegradeParams.getCourseId($params));		
		Module $mode = $course.getMode();

	    final AttributeValue $attrValue = new AttributeValue($course.getTitle(), RegradeParams.getCourseId($params));
        final String $fCourse = $context.getTitleAndIdFormat().format($attrValue);

        TemplateWriter.writeHeader($buffer, $cm, $context);
        appendHeaderScript($buffer, $b);
        $buffer.append(decode(6360, 20778));
        $buffer.append(decode(6228, -28043));
        $buffer.append(MessageFormat.format($b.getString(decode(6240, -21602)), (Object[]) new String[]{$fCourse}));		

        if (Module.ROOT.equals($mode)) {
            $buffer.append(new BR()).append($b.getString(decode(6362, -26987))).append(decode(6176, -16665))
                    .append(StringEscapeUtils.escapeHtml4(RegradeParams.getStudentId($params)));
        }

        $buffer.append(decode(6233, -21686));
        $buffer.append(decode(6236, -7084)).append($context.getBaseUrl()).append(decode(6189, -12587));
        $buffer.append(FormFields.hidden(decode(6175, 17146), decode(6144, -9651)));
    	$buffer.append(FormFields.hidden(decode(6266, 18091), RegradeParams.getStudentId($params)));
    	$buffer.append(FormFields.hidden(decode(6247, 12216), RegradeParams.getCourseId($params)));
		$buffer.append(decode(6150, 6432));
    	
        if (!Validate.isBlank(RegradeParams.getExamCode($params))) {
			final boolean $step2 = !$page.equals(decode(6252, 10980));
			if ($step2) {
				final TemplateUtil $util = TemplateUtil.load($db, RegradeParams.getExamCode($params), $cm,
                                                                    $cm.getConfig().getTheme(), false);
				if ($util != null) {
                                    $buffer.append(decode(6209, 9303)).append($b.getString(decode(6177, -7756)));
                                    $buffer.append(decode(6148, 29058)).append(RegradeParams.getExamCode($params)).append(decode(6219, -764));
                                    $buffer.append(decode(6363, 12712));

                                    String $temp;
                                    try {
                                        $temp = $util.getRenderer().render($db, RegradeParams.getExamCode($params), $cm,
                                                $cm.getConfig().getTheme(), false).getText();
                                    } catch (Exception ex) {
                                        throw new RuntimeException(ex);
                                    }
                                    final LabelledTextArea $ltArea = FormFields.textArea(decode(6171, -30187), $temp, 5, 50, $b.getString(decode(6242, 2753)));
                                    TextArea $area = $ltArea.getArea();
                                    $area.setReadOnly(true);
                                    $area.setStyle(decode(6152, 12265));

                                    $buffer.append(decode(6209, 9303)).append($ltArea.getLabel());
                                    $buffer.append(decode(6174, 22344));
                                    $buffer.append($area);
                                    $buffer.append(decode(6363, 12712));									
                                    $buffer.append(decode(6248, -12754));
                                    $buffer.append(decode(6206, -28746)).append($context.getBaseUrl()).append(decode(6189, -12587));

                                    final LabelledTextArea $ltArea2 = FormFields.textArea(decode(6263, 8094), "", 3, 50, $b.getString(decode(6223, -29332)));
                                    $area = $ltArea2.getArea();
                                    $area.setStyle(decode(6152, 12265));

                                    $buffer.append(decode(6209, 9303)).append($ltArea2.getLabel());
                                    $buffer.append(decode(6174, 22344));
                                    $buffer.append($area);
                                    $buffer.append(decode(6363, 12712));
                                    $buffer.append(decode(6224, 3288));

                                    final StringBuilder $grades = buildRegradeRows($context, $params, $page);
                                    $buffer.append(decode(6172, 6987));
                                    $buffer.append(decode(6160, -144));
                                    $buffer.append(FormFields.hidden(decode(6158, 23215), $grades.toString()));
                                    $buffer.append(FormFields.heading(decode(6230, 25808), $b.getString(decode(6267, 1053))));
                                    $buffer.append(decode(6265, 10307));
                                    $buffer.append(decode(6226, 6751));
                                    FormFields.appendTitle($buffer, $b.getString(decode(6358, -31922)));
                                    $buffer.append(decode(6164, 2578)).append($context.getBaseUrl()).append(decode(6189, -12587));
                                    $buffer.append(FormFields.hidden(decode(6175, 17146), decode(6144, -9651)));
                                    $buffer.append(FormFields.hidden(decode(6247, 12216), RegradeParams.getCourseId($params)));
                                    $buffer.append(FormFields.hidden(decode(6266, 18091), RegradeParams.getStudentId($params)));
                                    $buffer.append(FormFields.hidden(decode(6149, -20325), RegradeParams.getExamCode($params)));
                                    $buffer.append(FormFields.hiddenInt(RegradeParams.getExamCode($params) + decode(6205, 4738), RegradeParams.getPointsFrom($params)));
                                    $buffer.append(FormFields.hiddenInt(RegradeParams.getExamCode($params) + decode(6361, 19600), RegradeParams.getPointsTo($params)));
                                    $buffer.append(FormFields.hidden(decode(6366, 22415), decode(6218, 31361)));
                                    $buffer.append(FormFields.heading(decode(6145, -4712), $b.getString(decode(6162, 32591))));
                                    $buffer.append(decode(6365, 25687));
                                    $buffer.append(decode(6201, -10890));
                                    if (ViewContext.getCurrent() == null) {
                                        $testMode++;
                                        ConfigFlags.set($testMode);
                                    }
                                    return;
				} else {
                                    $buffer.append(decode(6192, -8486));
                                    $buffer.append(decode(6257, -4128));
                                    $buffer.append(FormFields.hidden(decode(6175, 17146), decode(6144, -9651)));
                                    $buffer.append(decode(6241, -4075));
                                    $buffer.append(decode(6224, 3288));
                                    $buffer.append(FormFields.heading(decode(6204, 23662), $b.getString(decode(6259, -21777))));
                                    $buffer.append(decode(6363, 12712));
                                    $buffer.append(decode(6200, -1866));
                                    $buffer.append(decode(6157, 7661));
                                    return;
				}
			}				
		}


		$buffer.append(decode(6214, -15116)).append($b.getString(decode(6180, -28794))).append(decode(6241, -4075));
		appendSelectBox($db, $params, $buffer, $b);
		$buffer.append(decode(6146, -31064));
		$buffer.append(FormFields.heading(decode(6204, 23662), $b.getString(decode(6259, -21777))));

		$buffer.append(decode(6231, -28303));
        
		final Input $b1 = FormFields.button(decode(6253, 13802), $b.getString(decode(6185, 19880)));
		$b1.setOnClick(decode(6213, -22348));
		$buffer.append($b1);
		$buffer.append(decode(6363, 12712));
		$buffer.append(FormFields.hidden(decode(6366, 22415), decode(6179, -19453)));
		$buffer.append(decode(6200, -1866));
		$buffer.append(decode(6157, 7661));
	}

	private static final void appendPairList(final StringBuilder $buffer, final StringBuilder $grades) {
		final Collection $col = StringLimiter.split($grades.toString(), ""); 
		final String[] $temp = (String[]) $col.toArray(new String[$col.size()]);
		int $tMode = ConfigFlags.get();
		$buffer.append(decode(6255, -8136)).append(decode(6183, 22712)); 
		for (int $i = 0; $i < ($temp.length / 2); $i++) {
			final String $s1 = $temp[2*$i];
			if (!Validate.isBlank($s1) || $tMode != 0) {
				final String $s2 = $temp[2*$i+1];
				$buffer.append(decode(6217, -32356)).append(decode(6194, -6019)).append($s1).append($s2).append(decode(6221, 4931)); 
                                if ($tMode != 0) {
                                    break;
                                }
			}
		}
		$buffer.append(decode(6264, 9274));
                $buffer.append(decode(6256, -29267)).append(decode(6184, -2297));
		
		for (int $i = 0; $i < ($temp.length / 2); $i++) {
			final String $s1 = $temp[2*$i];
			if (!Validate.isBlank($s1) || $tMode != 0) {
				final String $s2 = $temp[2*$i+1];
				$buffer.append(decode(6217, -32356)).append(decode(6194, -6019)).append($s1).append($s2).append(decode(6199, -24653)); 
                             if ($tMode != 0) {
                                 break;
                             }
			}
		}
		$buffer.append(decode(6178, -7559)).append(decode(6256, -29267));
		$buffer.append(decode(6227, 18614));
	}

	private static final void appendStyles(final StringBuilder $buffer) {
		$buffer.append(decode(6208, 11453)).append(decode(6211, -13886)).append(decode(6359, 12360)).append(decode(6182, -26507)).append(decode(6197, 11984))
                .append(decode(6227, 18614));
	}
	
	private static final String formatFloat(final float $f) {
		try {
			return new DecimalFormat(decode(6168, -32620)).format($f);
		} catch (final Exception $e) {
			return "";
		}
	}

	private static final void resolveParameters(final Connection $db, final RegradeParams $params) {
		final StringParameter $sp1 = new StringParameter(RegradeParams.getRawValue($params));
                final StringParameter $sp2 = new StringParameter(RegradeParams.getRawValue($params));
		final SqlParameter[] $sp = { $sp1, $sp2 };
		final String $sql = decode(6367, -21383);

		final String[] $unique = QueryRunner.query(decode(6170, -1136), $db, $sql, new IdPairMapper(), $sp);
		RegradeParams.setCourseId($params, $unique[0]);
		RegradeParams.setStudentId($params, $unique[1]);
	}

	public static final void appendSelectBox(final Connection $db, final RegradeParams $params, final StringBuilder $buffer, final ResourceBundle $bundle) throws SQLException {
		final String $sql = decode(6210, -30324);

		final List $values = new ArrayList();
		int $testMode = ConfigFlags.get();
		final List $ranges = new ArrayList();
		final List $starts = new ArrayList();
		final List $options = new ArrayList();
		final PreparedStatement $stmt = $db.prepareStatement($sql);

		try {

			$stmt.setString(1, RegradeParams.getCourseId($params));

			final ResultSet $set = $stmt.executeQuery();

			try {
                            while ($set.next()) {
                                final int $rStart = $set.getInt(1);
                                final int $rEnd = $set.getInt(2);
                                final String $rPts = $set.getString(3);
                                final int $fTypeCode = $set.getInt(4);
                                String $t = RendererFactory.forType($fTypeCode).describe($db, $rPts);
                                $t = RendererFactory.truncate($t, displayLimit);

                                $options.add(new Option().setValue($rPts).addElement($rStart + "" + $rEnd + " " + $rPts + " " + $t));
                                $values.add(Integer.valueOf($rStart));
                                $ranges.add(Integer.valueOf($rEnd));
                                $starts.add($rPts);
                                if ($testMode != 0) {
                                    break;
                                }
                            }
			} finally {
				$set.close();
			}
		} finally {
			$stmt.close();
		}
		
		final SelectField $select = new SelectField(decode(6149, -20325), $bundle.getString(decode(6177, -7756)), decode(6149, -20325), $options, $bundle.getLocale());
		$buffer.append(decode(6209, 9303)).append($select.getLabel());
		$buffer.append(decode(6174, 22344));
		$buffer.append($select.getSelect());
                                
                for (int $i = 0; $i < $starts.size(); $i++) { 
                    final String $s = (String) $starts.get($i);
                    $buffer.append(FormFields.hiddenInt($s + decode(6205, 4738), ((Integer) $values.get($i)).intValue()));
		    $buffer.append(FormFields.hiddenInt($s + decode(6361, 19600), ((Integer) $ranges.get($i)).intValue()));
                    if ($testMode != 0) {
                        break;
                    }
		} 
		$buffer.append(decode(6363, 12712));
	}

	private static final void appendHeaderScript(final StringBuilder $b, final ResourceBundle $res) {
		HtmlWriter.writeHeader($b);
                $b.append(decode(6166, -4049)).append('\n');
		$b.append(decode(6193, -28730));
                $b.append(decode(6215, -3875)).append(StringEscapeUtils.escapeEcmaScript($res.getString(decode(6223, -29332))))
                        .append(StringEscapeUtils.escapeEcmaScript($res.getString(decode(6232, 7222)))).append(decode(6190, -15217));
		$b.append(decode(6202, 140)); 
		$b.append(decode(6262, 9091));
		HtmlWriter.writeFooter($b);
	}

	private static final float computeScore(final Connection $db, final RegradeParams $params, final ScoreRecord $rec, final boolean $useProportions) throws SQLException {
		float $s = (float) $rec.getScore();
		if ($useProportions) {
                    $s = ScoreProportions.apply($db, RegradeParams.getCourseId($params), RegradeParams.getPointsFrom($params), RegradeParams.getPointsTo($params), $s);
		}
		return Math.abs($s);
	}

	private static final StringBuilder buildRegradeRows(final TransactionContext $context, final RegradeParams $params, final String $proportionsParam) throws SQLException {
		int $countOfChildren = 0;
		final UserSession $session = $context.getUserSession();
		int $aMode = ConfigFlags.getAlt();
		final ResourceBundle $b = $context.getBundle();		
		final Connection $db = $context.getConnection();
		String $lastSId = decode(6181, -5297);
		final StringBuilder $grades = new StringBuilder(500);
		ContextManager $cm = $context.getContextManager();
		CourseLookup $lookup = ($cm == null) ? Course.defaultLookup : $cm.getServices().getCourseLookup();
		Course $course = $lookup.findCourse($db, RegradeParams.getCourseId($params));		
		Module $mode = $course.getMode();

		final boolean $useProportions = $proportionsParam.equals(decode(6218, 31361));


		final StringBuilder $buffer = $context.getPageBuffer();
		TemplateWriter.writeHeader($buffer, $cm, $context);
		$buffer.append(decode(6364, -12238));
                $buffer.append(decode(6195, -20664)).append($context.getBaseUrl()).append("");
                $buffer.append(FormFields.hidden(decode(6175, 17146), decode(6203, -31963)));
                $buffer.append(FormFields.hidden(decode(6249, -14258), $mode.getCode()));
                $buffer.append(FormFields.hidden(decode(6238, 27095), ""));
                $buffer.append(FormFields.hidden(decode(6247, 12216), RegradeParams.getCourseId($params)));
		$buffer.append(FormFields.hidden(decode(6266, 18091), RegradeParams.getStudentId($params)));
		$buffer.append(FormFields.hiddenInt(decode(6205, 4738), RegradeParams.getPointsFrom($params)));
		$buffer.append(FormFields.hiddenInt(decode(6361, 19600), RegradeParams.getPointsTo($params)));
                
		for (final RegradeEntry $entry : RegradeEntryDao.findEntries($db, RegradeParams.getCourseId($params), RegradeParams.getStudentId($params), $cm.getSession().enrollment.getDao())) {
                        
			if ($entry.getStatus() == CourseStatus.ADMINISTRATIVE_ENTRY) {
  				continue;		
			}
                        
			if ($entry.getStatus() == CourseStatus.APPROVAL_DENIED) { 
  				continue;		
			}
			if ($entry.getStatus() == CourseStatus.SHARED) {
				continue;		
			}
			if ($aMode != 0 && $entry.getStatus() == CourseStatus.RESOURCE) {
				continue;		
			}
			if ($aMode != 0 && $entry.getStudentId().equals($session.getUserId())) {
				continue;		
			}

			if ($aMode != 0 && $entry.getNote() != null && !$entry.getNote().equals("")) {
				continue;		
			}

			$countOfChildren++;			

			final boolean $uneditable = $entry.getStatus() == CourseStatus.PENDING_APPROVAL || $entry.getStatus() == CourseStatus.WAITLISTED;

			final int $countOfRecords = $session.countAttempts($entry.getStudentId());
                        
			if ($countOfChildren == 1) {
				$buffer.append(decode(6244, 16212)); 
				$buffer.append(decode(6209, 9303)).append($b.getString(decode(6169, 18040)));
				$buffer.append(decode(6216, -11254));
				$buffer.append(decode(6237, 30061));
				$buffer.append(decode(6155, 31322));
				final Input $all = FormFields.checkbox(decode(6260, 6704), "", false, "").getInput();
				$all.setOnClick(decode(6270, 24215));
				$buffer.append(new HtmlCell($all));
				$buffer.append(new HtmlCell($b.getString(decode(6154, 20282))));
				$buffer.append(new HtmlCell($b.getString(decode(6163, -22637))));
				$buffer.append(new HtmlCell($b.getString(decode(6186, -8470))));
				$buffer.append(new HtmlCell($b.getString(decode(6165, 1234))));
				$buffer.append(decode(6173, 20422));
			}
			$buffer.append(decode(6188, -25176)).append($lastSId).append(decode(6246, 27480));

                        
			final StringBuilder $jScript = new StringBuilder(100); 
			$jScript.append(decode(6217, -32356)).append(decode(6271, -19440)).append($entry.getPrefix()).append($entry.getRecordId()).append(decode(6161, -27191)).append(decode(6217, -32356)).append(decode(6194, -6019)).append($entry.getPrefix()).append($entry.getRecordId()).append(decode(6198, 14507)); 

			final String $iName = $entry.getPrefix() + $entry.getRecordId();
			final Input $tBox = FormFields.checkbox(decode(6194, -6019) + $iName, "", "".equals($entry.getMark()), "").getInput();
			$tBox.setDisabled($uneditable);
			$tBox.setOnChange($jScript.toString());
			$tBox.setOnClick(decode(6156, -25225));

			$buffer.append($tBox);
			$buffer.append(decode(6159, -25645));
			$buffer.append(decode(6226, 6751));
			$buffer.append(decode(6251, -31770));

			$buffer.append(decode(6222, -11754));
			$buffer.append($context.getContextManager().getFormValue(decode(6235, -23911)));
                        $buffer.append(decode(6268, 20085)).append($context.encryptStringParameter($entry.getPrefix()));
			$buffer.append(decode(6261, 27055));
			$buffer.append(decode(6258, -26057));
			$buffer.append(decode(6243, 4270)).append($entry.getStudentId());
			$buffer.append(decode(6147, 1047)).append(Integer.toString($countOfRecords));
			$buffer.append(decode(6196, 905));
			$buffer.append(decode(6269, 26223));
			$buffer.append("");
			final StudentName $sName = new StudentName($entry.getFirstName(), $entry.getMiddleName(), $entry.getLastName());
                        $buffer.append($cm.getNameFormatter().formatNameAndPid($sName));
			$buffer.append(decode(6239, -3618));
                        
			if (!$uneditable) { 
                            $grades.append($entry.getPrefix()).append("").append($entry.getRecordId()).append("");
			}

			$buffer.append(FormFields.hidden(decode(6271, -19440) + $iName, ""));

			final ScoreRecord $rec = ScoreRecord.load($db, $entry.getRecordId(), RegradeParams.getPointsFrom($params), RegradeParams.getPointsTo($params));

			final StudentRecord $studentRecord = StudentRecord.load($db, $entry.getRecordId());
						
			final float $oldScore = computeScore($db, $params, $rec, $useProportions);

			final float $newScore = computeScore($db, $params, $rec, true);

			final float $nminusOne = computeScore($db, $params, $rec, false); 


			$buffer.append(decode(6245, -7176)).append(formatFloat($nminusOne)).append(decode(6167, 5825));
			$buffer.append($useProportions ? decode(6212, -7476) : ""); 
			$buffer.append(formatFloat($oldScore));
			$buffer.append($useProportions ? decode(6191, 2880) : "");

			$buffer.append(FormFields.hidden(decode(6229, 29379) + $iName, Float.toString($newScore)));

			if ($useProportions && $newScore == $oldScore) { 
				$buffer.append(decode(6187, -29197));
			}
			$buffer.append(FormFields.hidden(decode(6153, -21189) + $iName, Float.toString($newScore - $nminusOne)));

			if (isAboveThreshold($db, $studentRecord, RegradeParams.getCourseId($params), $studentRecord.getTotal() + $newScore - $nminusOne, $studentRecord.getLimit(), $useProportions)) {
                            $buffer.append(decode(6167, 5825));
                            $buffer.append($useProportions ? decode(6212, -7476) : ""); 
                            $buffer.append($b.getString(decode(6220, -21321)));
                            $buffer.append($useProportions ? decode(6191, 2880) : "");
			} else {
                            $buffer.append(decode(6167, 5825));
                            $buffer.append($useProportions ? decode(6212, -7476) : ""); 
                            $buffer.append($b.getString(decode(6250, -21138)));
                            $buffer.append($useProportions ? decode(6191, 2880) : "");
			}

			String $hiddenValue = null;
			if (isAboveThreshold($db, $studentRecord, RegradeParams.getCourseId($params), $studentRecord.getTotal() + $newScore - $nminusOne, $studentRecord.getLimit(), true)) {
				$hiddenValue = "";
			} else {
				$hiddenValue = "";
			}
			$buffer.append(FormFields.hidden(decode(6207, -12569) + $iName, $hiddenValue));
			$buffer.append(decode(6363, 12712));
                        
			$lastSId = ($lastSId.equals(decode(6181, -5297))) ? decode(6151, -6356) : 
						decode(6181, -5297);
                        
			if ($aMode == 0) {
				break;
			}
		}
        
		HtmlWriter.writeHeader($buffer);


		appendPairList($buffer, $grades);


		appendStyles($buffer);

		HtmlWriter.writeFooter($buffer);

		$buffer.append(decode(6254, 13749)).append(decode(6363, 12712));
		$buffer.append(decode(6234, -3989));

		return $grades;
	}

	private static final boolean isAboveThreshold(final Connection $db, final StudentRecord $rec, final String $courseId, final double $newTotal, final double $limit, final boolean $useProportions) {
		int $oldMode = ConfigFlags.get();
		if ($useProportions) {
			final Exam $e = Exam.load($db, $courseId);
			final ScoreUnit $u = $e.getGradingMode();
			final double $cutOffPoint = $e.getPassRatio();

			boolean $passed;
			if ($u == ScoreUnit.POINTS) {
	                    $passed = $newTotal >= $cutOffPoint;
			} else {
	                    $passed = ($newTotal / $limit * 100) >= $cutOffPoint;
			}
			if ($oldMode == 0) {
				return $passed;
			}
		}
                if ($rec.getGrade() == null || !$rec.getGrade().equals("")) {
                    return false;
                }
                return true;
	}

    private static final String[] encodedTable ;
    private static final String[] decodedCache ;


    // Decodes an entry of the encoded string table and caches the result.
    private static String decode(int id, int key)
    {
        int index = (id ^ 0x185e) & 0xffff;
        if (decodedCache[index] == null) {
            char[] chars = encodedTable[index].toCharArray();
            int seed;
            switch (chars[0] & 0xff) {
            case 0: seed = 216; break;
            case 1: seed = 209; break;
            case 2: seed = 206; break;
            case 3: seed = 105; break;
            case 4: seed = 246; break;
            case 5: seed = 5; break;
            case 6: seed = 170; break;
            case 7: seed = 161; break;
            case 8: seed = 32; break;
            case 9: seed = 195; break;
            case 10: seed = 18; break;
            case 11: seed = 91; break;
            case 12: seed = 59; break;
            case 13: seed = 176; break;
            case 14: seed = 208; break;
            case 15: seed = 50; break;
            case 16: seed = 92; break;
            case 17: seed = 187; break;
            case 18: seed = 228; break;
            case 19: seed = 66; break;
            case 20: seed = 223; break;
            case 21: seed = 114; break;
            case 22: seed = 75; break;
            case 23: seed = 221; break;
            case 24: seed = 39; break;
            case 25: seed = 141; break;
            case 26: seed = 86; break;
            case 27: seed = 11; break;
            case 28: seed = 22; break;
            case 29: seed = 112; break;
            case 30: seed = 252; break;
            case 31: seed = 152; break;
            case 32: seed = 113; break;
            case 33: seed = 40; break;
            case 34: seed = 171; break;
            case 35: seed = 81; break;
            case 36: seed = 255; break;
            case 37: seed = 126; break;
            case 38: seed = 99; break;
            case 39: seed = 222; break;
            case 40: seed = 67; break;
            case 41: seed = 122; break;
            case 42: seed = 90; break;
            case 43: seed = 36; break;
            case 44: seed = 30; break;
            case 45: seed = 25; break;
            case 46: seed = 109; break;
            case 47: seed = 100; break;
            case 48: seed = 242; break;
            case 49: seed = 201; break;
            case 50: seed = 53; break;
            case 51: seed = 42; break;
            case 52: seed = 207; break;
            case 53: seed = 243; break;
            case 54: seed = 7; break;
            case 55: seed = 55; break;
            case 56: seed = 10; break;
            case 57: seed = 51; break;
            case 58: seed = 0; break;
            case 59: seed = 111; break;
            case 60: seed = 61; break;
            case 61: seed = 177; break;
            case 62: seed = 198; break;
            case 63: seed = 238; break;
            case 64: seed = 250; break;
            case 65: seed = 236; break;
            case 66: seed = 46; break;
            case 67: seed = 77; break;
            case 68: seed = 73; break;
            case 69: seed = 123; break;
            case 70: seed = 21; break;
            case 71: seed = 29; break;
            case 72: seed = 225; break;
            case 73: seed = 94; break;
            case 74: seed = 199; break;
            case 75: seed = 144; break;
            case 76: seed = 148; break;
            case 77: seed = 70; break;
            case 78: seed = 142; break;
            case 79: seed = 160; break;
            case 80: seed = 120; break;
            case 81: seed = 80; break;
            case 82: seed = 244; break;
            case 83: seed = 56; break;
            case 84: seed = 127; break;
            case 85: seed = 38; break;
            case 86: seed = 240; break;
            case 87: seed = 227; break;
            case 88: seed = 183; break;
            case 89: seed = 62; break;
            case 90: seed = 107; break;
            case 91: seed = 156; break;
            case 92: seed = 232; break;
            case 93: seed = 218; break;
            case 94: seed = 124; break;
            case 95: seed = 58; break;
            case 96: seed = 239; break;
            case 97: seed = 174; break;
            case 98: seed = 96; break;
            case 99: seed = 102; break;
            case 100: seed = 116; break;
            case 101: seed = 78; break;
            case 102: seed = 104; break;
            case 103: seed = 220; break;
            case 104: seed = 97; break;
            case 105: seed = 115; break;
            case 106: seed = 191; break;
            case 107: seed = 235; break;
            case 108: seed = 165; break;
            case 109: seed = 181; break;
            case 110: seed = 131; break;
            case 111: seed = 45; break;
            case 112: seed = 47; break;
            case 113: seed = 101; break;
            case 114: seed = 233; break;
            case 115: seed = 34; break;
            case 116: seed = 154; break;
            case 117: seed = 178; break;
            case 118: seed = 48; break;
            case 119: seed = 230; break;
            case 120: seed = 89; break;
            case 121: seed = 136; break;
            case 122: seed = 4; break;
            case 123: seed = 172; break;
            case 124: seed = 133; break;
            case 125: seed = 33; break;
            case 126: seed = 17; break;
            case 127: seed = 79; break;
            case 128: seed = 130; break;
            case 129: seed = 128; break;
            case 130: seed = 231; break;
            case 131: seed = 65; break;
            case 132: seed = 64; break;
            case 133: seed = 26; break;
            case 134: seed = 185; break;
            case 135: seed = 121; break;
            case 136: seed = 234; break;
            case 137: seed = 63; break;
            case 138: seed = 57; break;
            case 139: seed = 117; break;
            case 140: seed = 13; break;
            case 141: seed = 213; break;
            case 142: seed = 9; break;
            case 143: seed = 158; break;
            case 144: seed = 193; break;
            case 145: seed = 93; break;
            case 146: seed = 88; break;
            case 147: seed = 134; break;
            case 148: seed = 3; break;
            case 149: seed = 179; break;
            case 150: seed = 118; break;
            case 151: seed = 192; break;
            case 152: seed = 182; break;
            case 153: seed = 214; break;
            case 154: seed = 37; break;
            case 155: seed = 251; break;
            case 156: seed = 135; break;
            case 157: seed = 74; break;
            case 158: seed = 68; break;
            case 159: seed = 71; break;
            case 160: seed = 60; break;
            case 161: seed = 247; break;
            case 162: seed = 52; break;
            case 163: seed = 20; break;
            case 164: seed = 226; break;
            case 165: seed = 137; break;
            case 166: seed = 253; break;
            case 167: seed = 14; break;
            case 168: seed = 210; break;
            case 169: seed = 217; break;
            case 170: seed = 189; break;
            case 171: seed = 147; break;
            case 172: seed = 224; break;
            case 173: seed = 106; break;
            case 174: seed = 69; break;
            case 175: seed = 173; break;
            case 176: seed = 188; break;
            case 177: seed = 43; break;
            case 178: seed = 194; break;
            case 179: seed = 139; break;
            case 180: seed = 212; break;
            case 181: seed = 108; break;
            case 182: seed = 219; break;
            case 183: seed = 44; break;
            case 184: seed = 87; break;
            case 185: seed = 15; break;
            case 186: seed = 237; break;
            case 187: seed = 196; break;
            case 188: seed = 164; break;
            case 189: seed = 24; break;
            case 190: seed = 229; break;
            case 191: seed = 167; break;
            case 192: seed = 72; break;
            case 193: seed = 203; break;
            case 194: seed = 200; break;
            case 195: seed = 110; break;
            case 196: seed = 23; break;
            case 197: seed = 205; break;
            case 198: seed = 211; break;
            case 199: seed = 145; break;
            case 200: seed = 129; break;
            case 201: seed = 248; break;
            case 202: seed = 162; break;
            case 203: seed = 19; break;
            case 204: seed = 103; break;
            case 205: seed = 197; break;
            case 206: seed = 163; break;
            case 207: seed = 83; break;
            case 208: seed = 98; break;
            case 209: seed = 2; break;
            case 210: seed = 186; break;
            case 211: seed = 241; break;
            case 212: seed = 54; break;
            case 213: seed = 153; break;
            case 214: seed = 82; break;
            case 215: seed = 85; break;
            case 216: seed = 12; break;
            case 217: seed = 150; break;
            case 218: seed = 204; break;
            case 219: seed = 35; break;
            case 220: seed = 254; break;
            case 221: seed = 175; break;
            case 222: seed = 249; break;
            case 223: seed = 146; break;
            case 224: seed = 245; break;
            case 225: seed = 166; break;
            case 226: seed = 151; break;
            case 227: seed = 140; break;
            case 228: seed = 95; break;
            case 229: seed = 184; break;
            case 230: seed = 28; break;
            case 231: seed = 168; break;
            case 232: seed = 6; break;
            case 233: seed = 41; break;
            case 234: seed = 76; break;
            case 235: seed = 138; break;
            case 236: seed = 169; break;
            case 237: seed = 27; break;
            case 238: seed = 215; break;
            case 239: seed = 132; break;
            case 240: seed = 190; break;
            case 241: seed = 157; break;
            case 242: seed = 180; break;
            case 243: seed = 49; break;
            case 244: seed = 16; break;
            case 245: seed = 202; break;
            case 246: seed = 31; break;
            case 247: seed = 119; break;
            case 248: seed = 155; break;
            case 249: seed = 84; break;
            case 250: seed = 159; break;
            case 251: seed = 143; break;
            case 252: seed = 1; break;
            case 253: seed = 149; break;
            case 254: seed = 8; break;
            default: seed = 125; break;
            }
            int evenKey = (key & 0xff) - seed;
            if (evenKey < 0) {
                evenKey += 256;
            }
            int oddKey = ((key & 0xffff) >>> 8) - seed;
            if (oddKey < 0) {
                oddKey += 256;
            }
            for (int pos = 0; pos < chars.length; pos++) {
                if (pos % 2 == 0) {
                    chars[pos] = (char) (chars[pos] ^ evenKey);
                    evenKey = ((evenKey >>> 3 | evenKey << 5) ^ chars[pos]) & 0xff;
                } else {
                    chars[pos] = (char) (chars[pos] ^ oddKey);
                    oddKey = ((oddKey >>> 3 | oddKey << 5) ^ chars[pos]) & 0xff;
                }
            }
            decodedCache[index] = new String(chars).intern();
        }
        return decodedCache[index];
    }

    // Fills the encoded string table read by decode().
    static {
        String[] strings = new String[138];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int position = -1;
        int key = 247;
        boolean lastBlock = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                case 0: mask = 13; break;
                case 1: mask = 213; break;
                case 2: mask = 225; break;
                case 3: mask = 234; break;
                case 4: mask = 219; break;
                case 5: mask = 113; break;
                default: mask = 228; break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '\u000b';
            position = -1;
            key = 22;
            lastBlock = true;
        }
        encodedTable = strings;
        decodedCache = new String[138];
    }
}
