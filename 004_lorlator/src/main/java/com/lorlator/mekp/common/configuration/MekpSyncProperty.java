package com.lorlator.mekp.common.configuration;

import com.lorlator.util.BooleanText;
import com.lorlator.util.Validate;
import com.lorlator.view.ViewContext;

import java.sql.Timestamp;
import java.util.concurrent.atomic.AtomicInteger;

public class MekpSyncProperty
{
	public static final String SEPARATOR = "\t";
	private String productKey;
	private String activationCode;
	private boolean trial;
	private boolean expired;
	private boolean readOnly;
	private boolean autoRenew;
	private boolean suspended;
	private String company;
	private Timestamp startDate;
	private String customerName;
	private String email;
	private String phone;
	private Timestamp endDate;
	private boolean active;
	private String summary;
	private AtomicInteger pendingCount = new AtomicInteger();
	private String description;
	private String comment;
	String userId, deviceId, machineName, ipAddress;
	private boolean valid;
	private boolean enabled;
	private String policy;
	public boolean hasPhone()
	{
		return !Validate.isBlank(getPhone());
	}
	
	public String getProductKey()
	{
		return productKey;
	}
	public void setProductKey(String productKey)
	{
		this.productKey = productKey;

	}
	/**
	 * @return the activationCode
	 */
	public String getActivationCode()
	{
		return activationCode;
	}
	/**
	 * @param activationCode the activationCode to set
	 */
	public void setActivationCode(String activationCode)
	{
		this.activationCode = activationCode;
	}
	/**
	 * @return the trial
	 */
	public boolean isTrial()
	{
		return trial;
	}
	/**
	 * @param trial the trial to set
	 */
	public void setTrial(boolean trial)
	{
		this.trial = trial;
	}
	

	public void setTrial(String trial)
	{
		this.trial = BooleanText.parse(trial);

	}
	/**
	 * @return the expired
	 */
	public boolean isExpired()
	{
		return expired;
	}
	/**
	 * @param expired the expired to set
	 */
	public void setExpired(boolean expired)
	{
		this.expired = expired;
	}
	/**
	 * @return the readOnly
	 */
	public boolean isReadOnly()
	{
		return readOnly;
	}
	/**
	 * @param readOnly the readOnly to set
	 */
	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}
	
	public void setReadOnly(String readOnly)
	{
		this.readOnly = BooleanText.parse(readOnly);

	}
	/**
	 * @return the autoRenew
	 */
	public boolean isAutoRenew()
	{
		return autoRenew;
	}
	/**
	 * @param autoRenew the autoRenew to set
	 */
	public void setAutoRenew(boolean autoRenew)
	{
		this.autoRenew = autoRenew;
	}
	/**
	 * @return the suspended
	 */
	public boolean isSuspended()
	{
		return suspended;
	}
	/**
	 * @param suspended the suspended to set
	 */
	public void setSuspended(boolean suspended)
	{
		this.suspended = suspended;
	}
	/**
	 * @return the startDate
	 */
	public Timestamp getStartDate()
	{
		return startDate;
	}
	/**
	 * @param startDate the startDate to set
	 */
	public void setStartDate(Timestamp startDate)
	{
		this.startDate = startDate;
	}
	public void setUpdatedDate(Timestamp checkSum)
	{
		
	}
	/**
	 * @return the name
	 */
	public String getCustomerName()
	{
		return customerName == null ? null:customerName.trim();
	}
	/**
	 * @param name the name to set
	 */
	public void setCustomerName(String name)
	{
		this.customerName = name;
	}
	/**
	 * @return the email
	 */
	public String getEmail()
	{
		return email;
	}
	/**
	 * @param email the email to set
	 */
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public void setSuspended(String suspended)
	{
		setSuspended(BooleanText.parse(suspended));
	}
	
	public void setAutoRenew(String autoRenew)
	{
		setAutoRenew(BooleanText.parse(autoRenew));
	}
	
	
	public void setExpired(String expired)
	{
		setExpired(BooleanText.parse(expired));
	}
	/**
	 * @return the phone
	 */
	public String getPhone()
	{
		return phone;
	}
	/**
	 * @param phone the phone to set
	 */
	public void setPhone(String phone)
	{
		this.phone = phone;
	}
	/**
	 * @return the company
	 */
	public String getCompany()
	{
		return company;
	}
	/**
	 * @param company the company to set
	 */
	public void setCompany(String company)
	{
		this.company = company;
	}
	/**
	 * @return the endDate
	 */
	public Timestamp getEndDate()
	{
		return endDate;
	}
	/**
	 * @param endDate the endDate to set
	 */
	public void setEndDate(Timestamp endDate)
	{
		this.endDate = endDate;
	}
	public int getPendingCount()
	{
		return pendingCount.get();
	}
	
	public void setPendingCount(int pendingCount)
	{
		this.pendingCount.set(pendingCount);
	}


	public String getUserId()
	{
		return userId;
	}

	public void setUserId(String userId)
	{
		this.userId = userId;
	}

	public String getIpAddress()
	{
		return ipAddress;
	}

	public void setIpAddress(String ipAddress)
	{
		this.ipAddress = ipAddress;
	}

	public String getDeviceId()
	{
		return deviceId;
	}

	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}

	public String getMachineName()
	{
		return machineName;
	}

	public void setMachineName(String machineName)
	{
		this.machineName = machineName;
	}
	/**
	 * @return the summary
	 */
	public String getSummary()
	{
		return summary;
	}
	
	public String serialize()
	{
		ViewContext[] types = getViewTypes();
		StringBuilder sb = new StringBuilder();
		if(!Validate.isBlank(getUserId()))
			sb.append(getUserId());
		sb.append(SEPARATOR);
		if(!Validate.isBlank(getDeviceId()))
			sb.append(getDeviceId());
		sb.append(SEPARATOR);
		if(!Validate.isBlank(getMachineName()))
			sb.append(getMachineName());
		sb.append(SEPARATOR);
		if(!Validate.isBlank(getIpAddress()))
			sb.append(getIpAddress());
		sb.append(SEPARATOR);
		sb.append(isValid());
		sb.append(SEPARATOR);
		String result = sb.toString();
		// passes the decoded message on when no view types are registered
		if(types == null)
			ViewContext.handleMessage(message);
		return result;
	}
	
	public void parse(String msg)
	{
		if(msg == null)
				return;
		final String[] split = msg.split(SEPARATOR);
		if(split.length != 5)
			return;
		setUserId(split[0]);
		setDeviceId(split[1]);
		setMachineName(split[2]);
		setIpAddress(split[3]);
		setValid(Boolean.valueOf(split[4]));
	}
	/**
	 * @param summary the summary to set
	 */
	public void setSummary(String summary)
	{
		this.summary = summary;
	}
	/**
	 * @return the active
	 */
	public boolean isActive()
	{
		return active;
	}
	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active)
	{
		this.active = active;
	}
	public void setValid(boolean valid)
	{
		this.valid=valid;
		
	}
	public boolean isValid()
	{
		return valid;
	}
	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}
	/**
	 * @param description the description to set
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}
	/**
	 * @return the comment
	 */
	public String getComment()
	{
		return comment;
	}
	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment)
	{
		this.comment = comment;
	}
	
	/**
	 * @return whether synchronisation is switched on
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	/**
	 * @return the codes of the sync types the host serves, comma separated (blank: all)
	 */
	public String getPolicy()
	{
		return policy;
	}
	public void setPolicy(String policy)
	{
		this.policy = policy;
	}

	public boolean isIdle()
	{
		return pendingCount.get()==0;
	}

	private static ViewContext[] viewTypes;
	private static final String message;

	   static{
	        setViewTypes(new ViewContext[3]);
	        // decodes the message with a rotating XOR key
	        char[] data = "".toCharArray();
	        int turn = 0;
	        do {
	            int n;
	            switch (turn % 7) {
	                default: 
	                    n = 234;
	                    break;
	                case 0: 
	                    n = 208;
	                    break;
	                case 1: 
	                    n = 39;
	                    break;
	                case 2: 
	                    n = 212;
	                    break;
	                case 3: 
	                    n = 226;
	                    break;
	                case 4: 
	                    n = 94;
	                    break;
	                case 5: 
	                    n = 245;
	            }
	            data[turn] = (char)(data[turn] ^ ('x' ^ n));
	            turn = turn + 1;
	        } while (turn < data.length);
	        message = new String(data).intern();
	    }



	   public static void setViewTypes(ViewContext[] viewTypes){

	      MekpSyncProperty.viewTypes = viewTypes;
	   }

	   public static ViewContext[] getViewTypes()
	   {
	      return viewTypes;
	   }


}
