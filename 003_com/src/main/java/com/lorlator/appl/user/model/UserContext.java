package com.lorlator.appl.user.model;

import com.lorlator.appl.esignature.ESignature;

public final class UserContext
{
	public final String name, value;

	public final boolean enabled, readOnly, visible;
	public final ESignature signatureRule;

	public UserContext(String paramString1, String paramString2, boolean paramBoolean1, boolean paramBoolean2, boolean paramBoolean3, ESignature paramESignature)
	{
		this.name = paramString1;
		this.value = paramString2;
		this.enabled = paramBoolean1;
		this.readOnly = paramBoolean2;
		this.visible = paramBoolean3;
		this.signatureRule = paramESignature;
	}
}
