package com.rennelor.vna.math;

/**
 * Mutable complex number class that uses double precision components.
 */
public final class Complex {

	/**
	 * Returns e raised to the complex argument as a new object, using e^(a+bi) = e^a * (cos b + i
	 * sin b). The argument is left unchanged. Example: exp(0 + πi) gives about -1 + 0i, with a
	 * tiny imaginary rounding term.
	 */
	public static Complex exp(Complex e) {
		double magnitude = Math.exp(e.real);
		return new Complex(magnitude * Math.cos(e.imag), magnitude * Math.sin(e.imag));
	}

	/**
	 * Instance methods change this object and return it for chaining. Static methods always return
	 * a new object and leave their arguments untouched.
	 */
	private double real;

	private double imag;

	/**
	 * Creates a new complex number with the double precision value of 0.
	 */
	public Complex() {
		real = 0;
		imag = 0;
	}

	/**
	 * Creates a new complex number with the given double precision value.
	 * 
	 * @param real The real component.
	 * @param imag The imaginary component.
	 */
	public Complex(double real, double imag) {
		this.real = real;
		this.imag = imag;
	}

	/**
	 * Constructs a complex number from polar form.
	 * 
	 * @param r The absolute value.
	 * @param theta The phase value.
	 * @return A new complex number.
	 */
	public static Complex fromPolar(double r, double theta) {
		// A negative r gives the point rotated by π. Example: fromPolar(2, π/2) is about 0 + 2i.
		return new Complex(r * Math.cos(theta), r * Math.sin(theta));
	}

	/**
	 * Creates a complex number with the given double precision value.
	 * 
	 * @param real The real component.
	 * @param imag The imaginary component.
	 * @return A new complex number with the given value.
	 */
	public static Complex fromRectangular(double real, double imag) {
		return new Complex(real, imag);
	}

	/**
	 * Returns a copy of this complex number.
	 * 
	 * @return A new complex number that matches this number.
	 */
	public final Complex copy() {
		return new Complex(real, imag);
	}

	/**
	 * Adds a real value to this complex number.
	 * 
	 * @param add The value to add.
	 * @return This very complex number.
	 */
	public final Complex addReal(double add) {
		real += add;

		return this;
	}

	/**
	 * Adds an imaginary value to this complex number.
	 * 
	 * @param add The value to add.
	 * @return This very complex number.
	 */
	public final Complex addImag(double add) {
		imag += add;

		return this;
	}

	/**
	 * Adds a complex number to this complex number.
	 * 
	 * @param add The number to be added.
	 * @return This very complex number.
	 */
	public final Complex add(Complex add) {
		real += add.real;
		imag += add.imag;

		return this;
	}

	/**
	 * Adds two complex numbers and return the result.
	 * 
	 * @param x Complex number to be added.
	 * @param y Complex number to be added.
	 * @return A complex number.
	 */
	public static Complex sum(Complex x, Complex y) {
		return new Complex(x.real + y.real, x.imag + y.imag);
	}

	/**
	 * Subtracts a complex number from this complex number.
	 * 
	 * @param sub The number to be subtracted.
	 * @return This very complex number.
	 */
	public final Complex subtract(Complex sub) {
		real -= sub.real;
		imag -= sub.imag;

		return this;
	}

	/**
	 * Subtracts two complex numbers and return the result.
	 * 
	 * @param x The minuend.
	 * @param y The subtrahend.
	 * @return A complex number.
	 */
	public static Complex difference(Complex x, Complex y) {
		return new Complex(x.real - y.real, x.imag - y.imag);
	}

	/**
	 * Multiplies this complex number with another complex number.
	 * 
	 * @param mult The number to be multiplied with.
	 * @return This very complex number.
	 */
	public final Complex multiply(Complex mult) {
		// Both results are computed into locals before either field is written, because the
		// imaginary part still needs the old real part. This also keeps x.multiply(x) correct.
		// Example: (1+2i)(3+4i) = -5 + 10i.
		double r = real * mult.real - imag * mult.imag;
		double i = real * mult.imag + imag * mult.real;
		real = r;
		imag = i;

		return this;
	}

	/**
	 * Multiplies two complex numbers and return the result.
	 * 
	 * @param x Factor.
	 * @param y Factor.
	 * @return A complex number as the product.
	 */
	public static Complex product(Complex x, Complex y) {
		// Example: product(1+2i, 3+4i) = -5 + 10i.
		return new Complex(x.real * y.real - x.imag * y.imag, x.real * y.imag + x.imag * y.real);
	}

	/**
	 * Multiplies this complex number with a real number.
	 * 
	 * @param mult The number to be multiplied with.
	 * @return This very complex number.
	 */
	public final Complex scale(double mult) {
		real *= mult;
		imag *= mult;

		return this;
	}

	/**
	 * Multiplies a complex number with a real number and return the result.
	 * 
	 * @param x Factor.
	 * @param scale The other factor as real number.
	 * @return A complex number.
	 */
	public static Complex scaled(Complex x, double scale) {
		return new Complex(x.real * scale, x.imag * scale);
	}

	/**
	 * Multiplies a complex number with a real number and return the result.
	 * 
	 * @param scale Factor as real number.
	 * @param x The other factor.
	 * @return A complex number.
	 */
	public static Complex scaled(double scale, Complex x) {
		return new Complex(x.real * scale, x.imag * scale);
	}

	/**
	 * Divides this complex number by a complex number.
	 * 
	 * @param div The number to be divided by.
	 * @return This very complex number.
	 */
	public final Complex divide(Complex div) {
		// Multiplies by the conjugate of the divisor and divides by its squared norm. Example:
		// (1+2i)/(3+4i) gives r = 11, i = 2 and norm = 25, so the result is 0.44 + 0.08i.
		double r = real * div.real + imag * div.imag;
		double i = -real * div.imag + imag * div.real;

		// The norm is read before the fields are overwritten, so x.divide(x) still yields 1. A
		// zero divisor gives infinite or NaN parts rather than an exception.
		double norm = div.normSquared();
		real = r / norm;
		imag = i / norm;

		return this;
	}

	/**
	 * Divides one complex number by another complex number and return the result.
	 * 
	 * @param x Divinend.
	 * @param y Divisor.
	 * @return A complex number as the quotient.
	 */
	public static Complex quotient(Complex x, Complex y) {
		double r = x.real * y.real + x.imag * y.imag;
		double i = -x.real * y.imag + x.imag * y.real;

		double norm = y.normSquared();
		return new Complex(r / norm, i / norm);
	}

	/**
	 * Divides this complex number by a real number.
	 * 
	 * @param div The number to be divided by.
	 * @return This very complex number.
	 */
	public final Complex divide(double div) {
		// Dividing by 0 gives infinite or NaN parts and throws nothing.
		real /= div;
		imag /= div;

		return this;
	}

	/**
	 * Divides one complex number by a real number and return the result.
	 * 
	 * @param x Complex number.
	 * @param y Real number.
	 * @return A complex number as the result.
	 */
	public static Complex divided(Complex x, double y) {
		return new Complex(x.real / y, x.imag / y);
	}

	/**
	 * Calculates the complex conjungation for this complex number.
	 * 
	 * @return This very complex number.
	 */
	public final Complex conjugate() {
		imag = -imag;

		return this;
	}

	/**
	 * Replaces this complex number by its invert (1 / x).
	 * 
	 * @return This very complex number.
	 */
	public final Complex reciprocal() {
		// Computes 1/z as the conjugate divided by |z|². Example: 2i has norm 4, giving 0 - 0.5i.
		// A zero value turns into NaN parts.
		double norm = normSquared();
		real /= norm;
		imag = -imag / norm;

		return this;
	}

	/**
	 * Inverts the sign of this complex number (-x).
	 * 
	 * @return This very complex number.
	 */
	public final Complex negate() {
		real = -real;
		imag = -imag;

		return this;
	}

	/**
	 * Returns the absolute value of this complex number.
	 * 
	 * @return The absolute value.
	 */
	public final double abs() {
		// Squaring overflows to infinity once a component reaches about 1e154, even though the
		// true magnitude would be finite.
		return Math.sqrt(real * real + imag * imag);
	}

	/**
	 * Returns the squared norm of this complex number.
	 * 
	 * @return The squared norm.
	 */
	private double normSquared() {
		return real * real + imag * imag;
	}

	/**
	 * Checks whether both parts of this complex number is neither NaN nor infinite.
	 * 
	 * @return True if both parts are finite, else false.
	 */
	public final boolean isFinite() {
		// Lets callers detect the NaN or infinite results left by a division by zero.
		if (Double.isFinite(real) && Double.isFinite(imag)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns a string based on the rectangular form of this complex number.
	 * 
	 * @return The string to return.
	 */
	@Override
	public final String toString() {
		// The "+" is added only when imag is not negative, because a negative double already
		// prints its own minus sign. Example: 1 - 2i prints as "1.0-2.0i".
		return real + (imag < 0 ? "" : "+") + imag + "i";
	}

	/**
	 * Returns a string based on the polar form of this complex number.
	 * 
	 * @return The string to return.
	 */
	public final String toPolarString() {
		return abs() + "*exp(" + getPhase() + "i)";
	}

	/**
	 * Returns the actual real value of this complex number.
	 * 
	 * @return The real component.
	 */
	public final double getReal() {
		return real;
	}

	/**
	 * Returns the actual imaginary value of this complex number.
	 * 
	 * @return The imaginary component.
	 */
	public final double getImag() {
		return imag;
	}

	/**
	 * Returns the phase in radians for this complex number.
	 * 
	 * @return The phase angle.
	 */
	public final double getPhase() {
		// The result from atan2 lies in [-π, π], and zero gives 0.
		return Math.atan2(imag, real);
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof Complex)) {
			return false;
		}

		Complex other = (Complex) obj;
		// Uses primitive comparison, so a value holding NaN never equals itself, and 0.0 equals
		// -0.0.
		if (real != other.real || imag != other.imag) {
			return false;
		}

		return true;
	}

	@Override
	public final int hashCode() {
		// Adding 0.0 turns -0.0 into 0.0, so values that equals matches hash alike.
		return 31 * Double.hashCode(real + 0.0) + Double.hashCode(imag + 0.0);
	}
}
