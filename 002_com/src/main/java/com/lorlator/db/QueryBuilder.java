/*
 * Collects select, from and where fragments in three separate SqlBuilder buffers, each append
 * returning this for chaining. The appendWhereAnd and pattern overloads first add the shared
 * message text held in the static field. build turns each buffer into a BooleanQuery2, joins their
 * parameters and hands the three SQL strings, connection and mapper to a new CollectionUtil.
 */
package com.lorlator.db;

import com.google.common.collect.FluentIterable;
import com.google.common.collect.ImmutableList;

import java.sql.Connection;

public class QueryBuilder{
	private final SqlBuilder selectPart;
	private final SqlBuilder fromPart;
	private final SqlBuilder wherePart;

	public QueryBuilder(){
		selectPart=new SqlBuilder();
		fromPart=new SqlBuilder();
		wherePart=new SqlBuilder();
	}

	public QueryBuilder appendSelect(String fields){
		selectPart.append(fields);
		return this;
	}

	public QueryBuilder appendFrom(String schemaName){
		fromPart.append(schemaName);
		return this;
	}

	public QueryBuilder appendFrom(SqlBuilder from){
		fromPart.appendAll(from);
		return this;
	}

	public QueryBuilder appendWhere(String filter){
		wherePart.append(filter);
		return this;
	}

	public QueryBuilder appendWhere(SqlBuilder condition){
		wherePart.appendAll(condition);
		return this;
	}

	public QueryBuilder appendWhereAnd(String filter){
		wherePart.append(message).append(filter);
		return this;
	}

	public QueryBuilder appendWhere(String filterPattern,ConditionEvaluator...conditions){
		wherePart.append(message).appendCondition(filterPattern,conditions);
		return this;
	}

	public QueryBuilder appendWhereAnd(SqlBuilder optionalFilter){
		wherePart.append(message).appendAll(optionalFilter);
		return this;
	}

	/**
	 * Parameters are joined in select, from, where order, the same order the three SQL strings are
	 * passed.
	 */
	public <T> CollectionUtil<T> build(String confirm,Connection connection,RowMapper<T> mapper){
		final BooleanQuery2 select=selectPart.build("");
		final BooleanQuery2 from=fromPart.build("");
		final BooleanQuery2 where=wherePart.build("");
		ImmutableList parameters=FluentIterable.from(select.getParameters()).append(from.getParameters()).append(where.getParameters()).toList();
		return new CollectionUtil<T>(confirm,
				select.getSql(),
		from.getSql(),
				where.getSql(),
				connection,
				mapper,
				parameters);
	}

	/**
	 * Set once in the static block below, before any instance method can append it.
	 */
	private static final String message;

	static{
		// each character is XOR-ed with the seed and a rotating seven-entry key
		final char[] chars="".toCharArray();
		for(int i=0;i<chars.length;i++){
			final int key;
			switch(i%7){
				case 0:
					key=190;
					break;
				case 1:
					key=182;
					break;
				case 2:
					key=87;
					break;
				case 3:
					key=93;
					break;
				case 4:
					key=43;
					break;
				case 5:
					key=182;
					break;
				default:
					key=112;
					break;
			}
			// The key for index i repeats every seven chars, so indexes 1 and 8 share key 182.
			chars[i]=(char)(chars[i]^(70^key));
		}
		message=new String(chars).intern();
	}
}
