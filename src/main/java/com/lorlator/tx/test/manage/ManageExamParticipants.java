package com.lorlator.tx.test.manage;

/**
 * Exam participant management; owner of the participant tasks and row mappers of this package.
 */
class ManageExamParticipants {
}
