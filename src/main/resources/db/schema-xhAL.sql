-- Seat state of sessions read by com.lorlator.appl.allocation.SlotStatusQuery (for SlotAllocator):
-- whether seats are counted, how (FIXED: against seats_limit; DYNAMIC: against the places of the
-- facilities the session is held in), whether enrollment is closed, and the spare (waiting list) seats.
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_limit INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS registered_users INT NOT NULL DEFAULT 0;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seat_control BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS allocation_mode VARCHAR(20);
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_locked BOOLEAN NOT NULL DEFAULT FALSE;
ALTER TABLE course_sessions ADD COLUMN IF NOT EXISTS seats_spare INT NOT NULL DEFAULT 0;

-- Places of a facility (com.lorlator.dao.appl.catalog.CatalogLookup: dynamic seat allocation).
ALTER TABLE facilities ADD COLUMN IF NOT EXISTS capacity INT NOT NULL DEFAULT 0;
