package com.lorlator.core;

import com.lorlator.payment.PaymentService;

/**
 * The application's services, one of each for the application.
 */
public final class AppServices {

	private static final AppServices INSTANCE = new AppServices();

	/**
	 * Created once, with the singleton at class loading; every caller gets this same service.
	 */
	private final PaymentService paymentService = new PaymentService();

	private AppServices() {
	}

	public static AppServices getInstance() {
		return INSTANCE;
	}

	public PaymentService getPaymentService() {
		return paymentService;
	}
}
