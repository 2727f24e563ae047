-- H5: the date a user completed a transcript item, which the job profile requirements report
-- (dao.competency.CompetencyStatusDao.findRecords) reads.
ALTER TABLE transcript_items ADD COLUMN IF NOT EXISTS completed_on DATETIME;
