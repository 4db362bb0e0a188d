package galtator.general;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Settings: a Java system property of the setting's name, else the entry in
 * galtator.properties in the working directory, else the default.
 */
public class Config {

	public enum Settings {
		DB_USED("mysql"), DB_SERVER("localhost"), DB_PORT("3306"), DB_NAME("galtator"), DB_USER("root"), DB_PASS(""),
		POLIQARP_SERVER("localhost"), POLIQARP_PORT("4567"), TAKIPI_COMMAND("takipi");

		private final String defaultValue;

		Settings(String defaultValue) {
			this.defaultValue = defaultValue;
		}

		public String value() {
			return property(this);
		}
	}

	public static String property(Settings setting) {
		String value = System.getProperty(setting.name());
		if (value != null)
			return value;
		Properties properties = new Properties();
		try {
			InputStreamReader r = new InputStreamReader(new FileInputStream("galtator.properties"), "UTF-8");
			properties.load(r);
			r.close();
		} catch (IOException e) {
			// brak pliku - wartosc domyslna
		}
		return properties.getProperty(setting.name(), setting.defaultValue);
	}
}
