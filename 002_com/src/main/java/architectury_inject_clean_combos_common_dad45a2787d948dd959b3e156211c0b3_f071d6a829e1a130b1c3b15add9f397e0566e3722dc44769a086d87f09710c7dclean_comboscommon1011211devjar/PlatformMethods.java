/*
 * Answers every target query with one fixed string, whatever the runtime environment.
 */
package architectury_inject_clean_combos_common_dad45a2787d948dd959b3e156211c0b3_f071d6a829e1a130b1c3b15add9f397e0566e3722dc44769a086d87f09710c7dclean_comboscommon1011211devjar;

public final class PlatformMethods {
	public static String getCurrentTarget() {
		// The value is hard-coded, so nothing is detected at runtime.
		return "neoforge";
	}
}
