/*
 * Working replacement of the outside log helper ext.JustPrint: prints each text as one
 * time-stamped line on standard output.
 */
package ext;

import java.text.SimpleDateFormat;
import java.util.Date;

public class JustPrint {

	private static JustPrint instance = new JustPrint();

	public static JustPrint getInstance() {
		return instance;
	}

	public void dump(String text) {
		print("HH:mm:ss", text);
	}

	public void dumpWithMills(String text) {
		print("HH:mm:ss.SSS", text);
	}

	private void print(String format, String text) {
		System.out.println(new SimpleDateFormat(format).format(new Date()) + " " + text);
	}
}
