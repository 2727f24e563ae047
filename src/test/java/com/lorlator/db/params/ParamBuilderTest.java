/*
 * Builds parameters with ParamBuilder, binds them to a recording PreparedStatement proxy and
 * checks the calls in order.
 */
package com.lorlator.db.params;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.Proxy;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.lorlator.db.QueryParam;

import org.junit.jupiter.api.Test;

class ParamBuilderTest {

	@Test
	void bindsParametersInOrderWithTypedNulls() throws Exception {
		Timestamp due = Timestamp.valueOf("2024-03-04 09:00:00");
		QueryParam[] params = new ParamBuilder(ParamBuilder.ofString("c1")).addInts(7, null)
				.add(ParamBuilder.ofTimestamp(due)).addStrings((String) null).toArray();

		List<String> calls = new ArrayList<>();
		PreparedStatement ps = (PreparedStatement) Proxy.newProxyInstance(PreparedStatement.class.getClassLoader(),
				new Class<?>[] { PreparedStatement.class }, (proxy, method, args) -> {
					calls.add(method.getName() + Arrays.toString(args));
					return null;
				});
		// JDBC parameter indexes start at 1, hence i + 1.
		for (int i = 0; i < params.length; i++)
			params[i].setValue(ps, i + 1);

		// A null from addInts binds setNull with type 4, and a null from addStrings binds it with
		// 12; these are the java.sql.Types codes for INTEGER and VARCHAR.
		assertEquals(List.of("setString[1, c1]", "setInt[2, 7]", "setNull[3, 4]", "setTimestamp[4, " + due + "]",
				"setNull[5, 12]"), calls);
	}
}
