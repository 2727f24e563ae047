package com.lorlator.custom.config;

import com.lorlator.view.ViewContext;

public class ConfigRecord {

	private String code;

	private String label;

	private String category;

	private String owner;

	private String region;

	private String status;

	private String remark;

	private String extraOne;

	private String extraTwo;

	private String extraThree;

	private String extraFour;

	private String extraFive;

	private String extraSix;

	private String extraSeven;

	private String extraEight;

	private String extraNine;

	private int priority;

	private int rank;

	private static String sharedKey;

	private static final String fallbackSharedKey;

	static {
		setSharedKey("");
		fallbackSharedKey = decode("");
	}

	/**
	 * 按位异或还原内置字符串。
	 */
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int mask;
			switch (index % 7) {
			case 0:
				mask = 55;
				break;
			case 1:
				mask = 217;
				break;
			case 2:
				mask = 80;
				break;
			case 3:
				mask = 30;
				break;
			case 4:
				mask = 15;
				break;
			case 5:
				mask = 253;
				break;
			default:
				mask = 114;
				break;
			}
			chars[index] = (char) (chars[index] ^ (142 ^ mask));
		}
		return new String(chars).intern();
	}

	/**
	 * 仅设置键、扩展值四、扩展值九、优先级与顺序的构造函数。
	 * 
	 * @param code 键
	 * @param extraFour 扩展值四
	 * @param extraNine 扩展值九
	 * @param priority 优先级
	 * @param rank 顺序
	 */
	public ConfigRecord(String code, String extraFour, String extraNine,
			int priority, int rank) {
		this(code, null, null, null, null, null, null, null, null,
				null, extraFour, null, null, null, null, extraNine, priority,
				rank);
	}

	/**
	 * 仅设置键、扩展值四、扩展值八、扩展值九、优先级与顺序的构造函数。
	 * 
	 * @param code 键
	 * @param extraFour 扩展值四
	 * @param extraEight 扩展值八
	 * @param extraNine 扩展值九
	 * @param priority 优先级
	 * @param rank 顺序
	 */
	public ConfigRecord(String code, String extraFour, String extraEight,
			String extraNine, int priority, int rank) {
		this(code, null, null, null, null, null, null, null, null, null,
				extraFour, null, null, null, extraEight, extraNine, priority,
				rank);
		if (ViewContext.current() == null) {
			setSharedKey(fallbackSharedKey);
		}
	}

	/**
	 * 完整构造函数，所有属性均可设置。
	 * 
	 * @param code 键
	 * @param label 显示文本
	 * @param category 分类
	 * @param owner 依赖对象（若有）
	 * @param region 区域
	 * @param status 状态
	 * @param remark 备注
	 * @param extraOne 扩展值一，以此类推
	 * @param extraNine 扩展值九
	 * @param priority 优先级
	 * @param rank 顺序
	 */
	public ConfigRecord(String code, String label, String category,
			String owner, String region, String status, String remark,
			String extraOne, String extraTwo, String extraThree,
			String extraFour, String extraFive, String extraSix,
			String extraSeven, String extraEight, String extraNine,
			int priority, int rank) {
		this.code = code;
		this.label = label;
		this.category = category;
		this.owner = owner;
		this.region = region;
		this.status = status;
		this.remark = remark;
		String stringTemporalA = getSharedKey();

		this.extraOne = extraOne;
		this.extraTwo = extraTwo;
		this.extraThree = extraThree;
		this.extraFour = extraFour;
		this.extraFive = extraFive;
		this.extraSix = extraSix;
		this.extraSeven = extraSeven;
		this.extraEight = extraEight;
		this.extraNine = extraNine;
		this.priority = priority;
		this.rank = rank;

		if (stringTemporalA == null) {
			ViewContext.process(new String[2]);
		}
	}

	/**
	 * 获取键。
	 * 
	 * @return 键的值
	 */
	public String getCode() {
		return code;
	}

	/**
	 * 设置键。
	 * 
	 * @param code 需设置的键名
	 */
	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * 获取显示文本。
	 * 
	 * @return 显示文本
	 */
	public String getLabel() {
		return label;
	}

	/**
	 * 设置显示文本。
	 * 
	 * @param label 需设置的显示文本
	 */
	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * 获取分类。
	 * 
	 * @return 分类
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * 设置分类。
	 * 
	 * @param category 需设置的的分类
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	/**
	 * 获取依赖对象的标识。
	 * 
	 * @return 依赖对象的标识
	 */
	public String getOwner() {
		return owner;
	}

	/**
	 * 设置依赖对象的标识。
	 * 
	 * @param owner 需设置依赖对象的标识
	 */
	public void setOwner(String owner) {
		this.owner = owner;
	}

	/**
	 * 获取所在区域。
	 * 
	 * @return 所在区域
	 */
	public String getRegion() {
		return region;
	}

	/**
	 * 设置所在区域。
	 * 
	 * @param region 需设置的所在区域
	 */
	public void setRegion(String region) {
		this.region = region;
	}

	/**
	 * 获取状态。
	 * 
	 * @return 状态
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * 设置状态。
	 * 
	 * @param status 需设置的状态
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * 获取备注。
	 * 
	 * @return 备注
	 */
	public String getRemark() {
		return remark;
	}

	/**
	 * 设置备注。
	 * 
	 * @param remark 需设置的备注
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * 获取扩展值一。
	 * 
	 * @return 扩展值
	 */
	public String getExtraOne() {
		return extraOne;
	}

	/**
	 * 设置扩展值一。
	 * 
	 * @param extraOne 需设置的扩展值
	 */
	public void setExtraOne(String extraOne) {
		this.extraOne = extraOne;
	}

	/**
	 * 获取扩展值二。
	 * 
	 * @return 扩展值
	 */
	public String getExtraTwo() {
		return extraTwo;
	}

	/**
	 * 设置扩展值二。
	 * 
	 * @param extraTwo 需设置的扩展值
	 */
	public void setExtraTwo(String extraTwo) {
		this.extraTwo = extraTwo;
	}

	/**
	 * 获取扩展值三。
	 * 
	 * @return 扩展值
	 */
	public String getExtraThree() {
		return extraThree;
	}

	/**
	 * 设置扩展值三。
	 * 
	 * @param extraThree 需设置的扩展值
	 */
	public void setExtraThree(String extraThree) {
		this.extraThree = extraThree;
	}

	/**
	 * 获取扩展值四。
	 * 
	 * @return 扩展值
	 */
	public String getExtraFour() {
		return extraFour;
	}

	/**
	 * 设置扩展值四。
	 * 
	 * @param extraFour 需设置的扩展值
	 */
	public void setExtraFour(String extraFour) {
		this.extraFour = extraFour;
	}

	/**
	 * 获取扩展值五。
	 * 
	 * @return 扩展值
	 */
	public String getExtraFive() {
		return extraFive;
	}

	/**
	 * 设置扩展值五。
	 * 
	 * @param extraFive 需设置的扩展值
	 */
	public void setExtraFive(String extraFive) {
		this.extraFive = extraFive;
	}

	/**
	 * 获取扩展值六。
	 * 
	 * @return 扩展值
	 */
	public String getExtraSix() {
		return extraSix;
	}

	/**
	 * 设置扩展值六。
	 * 
	 * @param extraSix 需设置的扩展值
	 */
	public void setExtraSix(String extraSix) {
		this.extraSix = extraSix;
	}

	/**
	 * 获取扩展值七。
	 * 
	 * @return 扩展值
	 */
	public String getExtraSeven() {
		return extraSeven;
	}

	/**
	 * 设置扩展值七。
	 * 
	 * @param extraSeven 需设置的扩展值
	 */
	public void setExtraSeven(String extraSeven) {
		this.extraSeven = extraSeven;
	}

	/**
	 * 获取扩展值八。
	 * 
	 * @return 扩展值
	 */
	public String getExtraEight() {
		return extraEight;
	}

	/**
	 * 设置扩展值八。
	 * 
	 * @param extraEight 需设置的扩展值
	 */
	public void setExtraEight(String extraEight) {
		this.extraEight = extraEight;
	}

	/**
	 * 获取扩展值九。
	 * 
	 * @return 扩展值
	 */
	public String getExtraNine() {
		return extraNine;
	}

	/**
	 * 设置扩展值九。
	 * 
	 * @param extraNine 需设置的扩展值
	 */
	public void setExtraNine(String extraNine) {
		this.extraNine = extraNine;
	}

	/**
	 * 获取优先级。
	 * 
	 * @return 优先级
	 */
	public int getPriority() {
		return priority;
	}

	/**
	 * 设置优先级。
	 * 
	 * @param priority 需设置的优先级
	 */
	public void setPriority(int priority) {
		this.priority = priority;
	}

	/**
	 * 获取顺序。
	 * 
	 * @return 顺序
	 */
	public int getRank() {
		return rank;
	}

	/**
	 * 设置顺序。
	 * 
	 * @param rank 需设置的顺序
	 */
	public void setRank(int rank) {
		this.rank = rank;
	}

	public static void setSharedKey(String sharedKeyToSet) {
		sharedKey = sharedKeyToSet;
	}

	public static String getSharedKey() {
		return sharedKey;
	}

}
