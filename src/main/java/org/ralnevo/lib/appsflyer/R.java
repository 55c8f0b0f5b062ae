package org.ralnevo.lib.appsflyer;

public final class R {

	private R() {
	}

	public static final class xml {

		public static final int appsflyer_backup_rules = 2131689472;

		private xml() {
		}
	}
}
