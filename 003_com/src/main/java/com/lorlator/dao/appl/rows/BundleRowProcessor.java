/*
 * Builds signature-to-certification bindings from the rows of a query, keeping only rows whose key
 * column value is in the caller's key set. Each binding takes its certification from a cache
 * looked up by the signature's sequence number. On a cache miss, the certification is mapped from
 * the row and its items are loaded over the owning DAO's connection. Bindings go into a shared map
 * that the caller reads afterwards.
 */
package com.lorlator.dao.appl.rows;

import com.lorlator.appl.certification.CertificationBinding;
import com.lorlator.appl.certification.SignatureRecord;
import com.lorlator.appl.certification.CertificateModel;
import com.lorlator.dao.appl.certification.CertificateDao;
import com.lorlator.dao.appl.certification.CertificationItemDao;
import com.lorlator.db.RowProcessor;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Set;

class BundleRowProcessor implements RowProcessor {
	final Set keys;
	final Map itemCache;
	final Map results;
	final SignatureDao owner;
	private static final String columnKey = "".intern();
	BundleRowProcessor(final SignatureDao dao, final Set keySet, final Map certifications, final Map bindings){
		this.owner = dao;
		this.keys = keySet;
		this.itemCache = certifications;
		this.results = bindings;
	}
	@Override
	public void processRow(final ResultSet rs) throws SQLException{
		String colValue = rs.getString(columnKey);
		// Rows with unwanted keys are skipped, and a repeated key overwrites its earlier binding.
		if (! this.keys.contains(colValue)) return;
		SignatureRecord signature = SignatureDao.ROW_MAPPER.mapRow(rs);
		int certId = signature.getSequence();
		// The int is boxed to an Integer for this lookup, so the cache must be keyed by Integer to
		// hit.
		CertificateModel certification = (CertificateModel) this.itemCache.get(certId);
		// Certifications missing from the cache are read from the same row
		if (certification == null) {
			certification = CertificateDao.ROW_MAPPER.mapRow(rs);
			certification.setItems(CertificationItemDao.loadItems(SignatureDao.getConnection(this.owner), certification.getId().intValue()));
		}
		CertificationBinding binding = new CertificationBinding(signature, certification);
		this.results.put(colValue, binding);
	}
}
