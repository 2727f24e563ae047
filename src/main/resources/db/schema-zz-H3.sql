-- Token packages (appl.billing.Subscription, dao.appl.subscription.SubscriptionDao): what a learner can buy, by name.
CREATE TABLE IF NOT EXISTS token_packages (
	name VARCHAR(90) NOT NULL PRIMARY KEY,
	description VARCHAR(1000),
	reference VARCHAR(255),
	start_date DATETIME NULL,
	status VARCHAR(20) NOT NULL DEFAULT 'ACTIVE',
	amount DECIMAL(19,4),
	currency VARCHAR(3),
	rate DECIMAL(19,4),
	end_date DATETIME NULL,
	period_count INT NOT NULL DEFAULT 0,
	period_unit VARCHAR(20) NOT NULL DEFAULT 'DAYS',
	total DECIMAL(19,4)
);
-- Token transactions (dao.appl.receivable.AssignmentDao): the lines a paid order assigned to a user.
CREATE TABLE IF NOT EXISTS token_transactions (
	id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
	session_key VARCHAR(255),
	user_id VARCHAR(90) NOT NULL,
	source VARCHAR(2) NOT NULL,
	payment_id INT,
	code VARCHAR(90),
	amount DECIMAL(19,4),
	transaction_date DATETIME NULL,
	fee DECIMAL(19,4),
	rate DECIMAL(19,4),
	KEY token_transactions_user (user_id)
);
-- Settled payments (payment.PaymentService): the payments the provider reported paid, by code and user.
CREATE TABLE IF NOT EXISTS payment_settlements (
	payment_code VARCHAR(255) NOT NULL,
	user_id VARCHAR(90),
	settled_at DATETIME NOT NULL,
	KEY payment_settlements_code (payment_code)
);
