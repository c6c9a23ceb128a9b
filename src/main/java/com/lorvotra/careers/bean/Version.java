package com.lorvotra.careers.bean;

/**
 * Numéro de version de l'application ("1.2.3"), comparé nombre par nombre.
 */
public class Version implements Comparable<Version> {

	private final int[] numbers;

	/**
	 * @param version la version, des nombres séparés par des points
	 * @throws NumberFormatException si une partie n'est pas un nombre
	 */
	public Version(String version) {
		// The dot is escaped because split takes a regex. An empty string or an empty part, as in
		// "1..2", makes parseInt throw NumberFormatException.
		String[] parts = version.trim().split("\\.");
		numbers = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			numbers[i] = Integer.parseInt(parts[i]);
		}
	}

	/**
	 * Compare deux versions : "1.2" est plus ancienne que "1.10" et égale à "1.2.0".
	 * @return un nombre négatif si cette version est plus ancienne que l'autre, 0 si égales, positif sinon
	 */
	@Override
	public int compareTo(Version other) {
		// The loop runs to the longer length, and missing trailing parts count as 0.
		for (int i = 0; i < Math.max(numbers.length, other.numbers.length); i++) {
			int mine = i < numbers.length ? numbers[i] : 0;
			int theirs = i < other.numbers.length ? other.numbers[i] : 0;
			if (mine != theirs) {
				// Returns -1 or 1 rather than mine - theirs, which could overflow for parts far
				// apart.
				return mine < theirs ? -1 : 1;
			}
		}
		return 0;
	}
}
