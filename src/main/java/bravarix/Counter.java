/*
 * A mutable int holder that starts at the given value and goes up by one with each increment().
 */
package bravarix;

final class Counter {
	private int value;

	Counter(int value) {
		this.value = value;
	}

	void increment() {
		value++;
	}

	int get() {
		return value;
	}
}
