package com.lorlator.txserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lorlator.tx.system.instr.HacpCommandExecutionStatisticsTx;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * The HACP command statistics popup as the transaction dispatch finds it: the registry holds it
 * under its code, and a request that reaches it fails on an error naming its class, whose static
 * set-up unpacks the title key from a string table this build leaves encoded (empty).
 */
class ExecutionStatisticsTxTest {

	@Test
	void theStatisticsPopupIsRegisteredAndFailsOnItsOwnClassSetUp() {
		final TransactionRegistry registry = TransactionRegistry.create(ExecutionStatisticsTxTest.class.getClassLoader());

		final Class<?> txClass = registry.getTransactionClass("HacpCommandExecutionStatisticsTx");
		assertEquals(HacpCommandExecutionStatisticsTx.class.getName(), txClass.getName());
		// Any Throwable is accepted, because an initialiser failure is an Error rather than an
		// Exception. Only newInstance triggers the class's static set-up; looking up the
		// constructor does not.
		final Throwable failure = assertThrows(Throwable.class, () -> txClass.getDeclaredConstructor().newInstance());
		// the first request sees the set-up fail in the class's own initialiser, later ones are told it can't initialise
		final String named = failure instanceof ExceptionInInitializerError
				? Arrays.toString(failure.getCause().getStackTrace()) : failure.getMessage();
		// Both forms must name the class, so the test holds whichever test first loads it in the
		// JVM.
		assertTrue(named.contains(txClass.getName()), failure.toString());
	}
}
