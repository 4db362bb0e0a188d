package galtator;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Feature name to count, in the order the features came (the Weka attribute order).
 */
public class Counter extends LinkedHashMap<String, Integer> {

	private static final long serialVersionUID = -2417436255093950634L;

	public void increase(String key) {
		Integer count = get(key);
		put(key, count == null ? 1 : count + 1);
	}

	/**
	 * @param binary each key of other adds 1 when its count is above 0
	 */
	public void addCounter(Counter other, boolean binary) {
		for (Map.Entry<String, Integer> e : other.entrySet()) {
			int toAdd = binary ? (e.getValue() > 0 ? 1 : 0) : e.getValue();
			Integer count = get(e.getKey());
			put(e.getKey(), (count == null ? 0 : count) + toAdd);
		}
	}
}
