/*
 * Resolves transcript records for a batch that spans several tags by running the base single and
 * list builds once per tag and letting TranscriptResolver2.pickFromBatch choose from the pooled
 * results. buildSingle pools the latest match of each tag and picks one record. buildList works
 * per tag that yields eligible records: it adds the best record of every other tag, taken from a
 * resolver that is got from copyFor and then populated, and picks one result for that tag. Every
 * addResults call goes through the shared resolver owner8.
 */
package com.lorlator.appl.transcript;

import com.google.common.collect.Lists;
import com.lorlator.appl.catalog.submission.Batch;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

class CatalogTranscriptBuilder extends TranscriptBuilder2 {

	/**
	 * The batch whose tags drive both builds; buildList reads its tag list again for every outer
	 * tag.
	 */
	private  final Batch catalog;
	final TranscriptResolver2 owner8;
	
	public CatalogTranscriptBuilder(TranscriptResolver2 k, Batch c) {
		super(k);
		this.owner8 = k;
		this.catalog = c;

	}
	
	/**
	 * Collects the matching record of each tag and picks one for the batch.
	 */
	@Override
	public EvaluatedRecord buildSingle (final Timestamp start, final String semesterId, String groupId) {
		String[] sA = Transcript.getStringTable();
		ArrayList<EvaluatedRecord> matches = Lists.newArrayList();
		List<String> tags = this.catalog.getTags();
		for (String t : tags) {
			// The tag is passed where the base method expects its tag argument, with a null
			// context, so the semesterId and groupId given to this method are not used for the
			// lookup.
			EvaluatedRecord sv = super.buildSingle (start, t, null);
			TranscriptResolver2.addResults (this.owner8, matches, sv);
			if (sA == null) {  break; }
		}

		return TranscriptResolver2.pickFromBatch (this.owner8, this.catalog, matches);
	}


	/**
	 * For each tag with eligible records, adds the best records of the other tags
	 * and picks one for the batch.
	 */
	@Override
	public List<EvaluatedRecord> buildList(final Timestamp startDate, final String semesterId, final String groupId) {

		String[] sA = Transcript.getStringTable();
		ArrayList<EvaluatedRecord> results = Lists.newArrayList();
		List<String> tags = this.catalog.getTags();
		for (String t : tags) {
			List<EvaluatedRecord> single = Lists.newArrayList();
			// Each tag is built with a resolver from copyFor rather than owner8 itself, while the
			// results are still added through owner8.
			TranscriptResolver2 tagResolver = this.owner8.copyFor (t);
			TranscriptResolver2.addResults (this.owner8, single, new TranscriptBuilder2(tagResolver).buildList (startDate, t, null));
			// A tag whose own build adds nothing to single contributes no pick to results.
			if ((!(single.isEmpty())) || (sA == null)) {


				List<String> inTags = this.catalog.getTags();
				for (String other : inTags) {
					if (!t.equals(other)) {
						TranscriptResolver2 otherResolver = this.owner8.copyFor (other);
						// populate must run before pickBest, since it fills the other tag's
						// resolver lists that pickBest reads.
						new TranscriptBuilder2(otherResolver).populate();
						TranscriptResolver2.addResults (this.owner8, single, otherResolver.pickBest());
					}
					if (sA == null) { break; }
				}
				EvaluatedRecord r = TranscriptResolver2.pickFromBatch (this.owner8, this.catalog, single);
				TranscriptResolver2.addResults (this.owner8, results, r);
				if (sA == null) {  break; }
			}
		}

		return results;
	}



}
