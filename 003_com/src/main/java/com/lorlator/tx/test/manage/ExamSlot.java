/*
 * Mutable holder for one exam slot's position, title and code, set directly through public fields.
 */
package com.lorlator.tx.test.manage;

public class ExamSlot
{

    public int position;
    public String title;
    public String code;
}
