/*
 * Pairs an int code with a text label, both fixed by the constructor; equals and hashCode look
 * only at the code, so two instances with the same code and different labels count as equal.
 */
package com.alsania.domain;

import java.util.Objects;

public class CodeLabel {
	private int code;
	private String label;

	public CodeLabel(int code, String label) {
		this.code = code;
		this.label = label;
	}

	public int getCode() {
		return code;
	}

	public String getLabel() {
		return label;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		CodeLabel codeLabel = (CodeLabel) o;
		return code == codeLabel.code;
	}

	@Override
	public int hashCode() {

		// The int is boxed to an Integer, so the hash is the code itself, e.g. 7 for code 7.
		return Objects.hashCode(code);
	}
}
