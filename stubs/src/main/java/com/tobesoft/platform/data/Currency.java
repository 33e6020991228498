// Stand-in for the MiPlatform server library's currency value (com.tobesoft.platform.data.Currency;
// proprietary, served by no registry), written from its callers
// (raltevan.bridge.miplatform.util.LMiplatformConverter): an amount kept as a decimal.
package com.tobesoft.platform.data;

import java.math.BigDecimal;

public class Currency {

	private final BigDecimal amount;

	public Currency(String amount) {
		this.amount = new BigDecimal(amount.trim());
	}

	public String toString() {
		return amount.toPlainString();
	}

	public boolean equals(Object o) {
		return o instanceof Currency && ((Currency) o).amount.compareTo(amount) == 0;
	}

	public int hashCode() {
		return amount.stripTrailingZeros().hashCode();
	}
}
