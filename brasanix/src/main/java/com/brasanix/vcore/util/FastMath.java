package com.brasanix.vcore.util;

//----------------------------------------------------------------------------------------
/**
 *
 * <p> This (final) class provides faster, less accurate alternatives to some of the
 * operations of {@link java.lang.Math}, for computations which don't require high
 * accuracy.</p>
 *
 * @see java.lang.Math
 */
public final class FastMath
{
  //--------------------------------------------------------------------------------------
  /**
   * <p> Constructor. Private. Prevent any external class or object to create an instance
   * of {@link FastMath}.</p>
   */
  private FastMath()
  {
  }
  
  //--------------------------------------------------------------------------------------
  /**
   * <p> Round a decimal number to a specific decimal.</p>
   *
   * @param  pdValue  The decimal to be rounded.
   * @param  piPrecision  The precision the decimal should have.
   *
   * @return  The rounded decimal.
   */
  public static double roundDecimal(double pdValue, int piPrecision)
  {
    // Precision 0 rounds to a whole number with Math.round, which rounds halves up: 2.5 gives 3.0
    // and -2.5 gives -2.0.
    if (piPrecision == 0)
    {
      return java.lang.Math.round(pdValue);
    }
    else
    {
      // Scale, round, then unscale: roundDecimal(3.14159, 2) gives round(314.159) / 100 = 3.14. A
      // negative precision rounds to the left of the point: (1234.5, -2) gives round(12.345) /
      // 0.01, i.e. 1200.
      double ldFactor = java.lang.Math.pow(10, piPrecision);
      return java.lang.Math.round(pdValue * ldFactor) / ldFactor;
    }
  }
  
  //--------------------------------------------------------------------------------------
  /** The constant value for Pi */
  public static final double PI = 3.141592653589793;
  /** The constant value for Pi times 2 */
  public static final double DOUBLE_PI = 6.283185307179586;
  /** The constant value for Pi divided by 2 */
  public static final double HALF_PI = 1.5707963267948966;
  /** The constant value for Pi divided by 4 */
  public static final double QUARTER_PI = 0.7853981633974483;
  /** The constant value for Pi times 3 divided by 2 */
  public static final double THREE_HALF_PI = 4.71238898038469;
  /** The constant value for 1 divided by Pi */
  public static final double INV_PI = 0.3183098861837907;
  
  //--------------------------------------------------------------------------------------
  /** The constant value for Pi */
  public static final float PI_f = 3.1415927f;
  /** The constant value for Pi times 2 */
  public static final float DOUBLE_PI_f = 6.2831855f;
  /** The constant value for Pi divided by 2 */
  public static final float HALF_PI_f = 1.5707964f;
  /** The constant value for Pi divided by 4 */
  public static final float QUARTER_PI_f = 0.7853982f;
  /** The constant value for Pi times 3 divided by 2 */
  public static final float THREE_HALF_PI_f = 4.712389f;
  /** The constant value for 1 divided by Pi */
  public static final float INV_PI_f = 0.31830987f;
  
  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the cosine. Small angles use {@link java.lang.Math#cos(double)}, other
   *     angles a polynomial approximation.</p>
   *
   * @param  pdTheta  The angle in radians.
   *
   * @return  The cosine of the angle.
   */
  public static double cos(double  pdTheta)  {
    // Within [-π/4, π/4] the library cosine is used. Every other angle goes to approxCos, and so
    // do NaN and the infinities, because their comparisons are false.
    return (pdTheta < 0 ? -pdTheta : pdTheta) <= QUARTER_PI ? java.lang.Math.cos(pdTheta) : approxCos(pdTheta);
  }

  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the cosine. Small angles use {@link java.lang.Math#cos(double)}, other
   *     angles a polynomial approximation.</p>
   *
   * @param  pfTheta  The angle in radians.
   *
   * @return  The cosine of the angle.
   */
  public static float cos(float pfTheta)
  {
    // Same split as the double version, with the library result narrowed to float.
    return (pfTheta < 0 ? -pfTheta : pfTheta) <= QUARTER_PI ? (float) java.lang.Math.cos(pfTheta) : approxCosf(pfTheta);
  }

  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the cosine using a polynomial approximation.</p>
   *
   * @param  pdTheta  The angle in radians.
   *
   * @return  The cosine of the angle.
   */
  private static double approxCos(double pdTheta)
  {
    // Exact results at the angles where the polynomial would only come close.
    if (pdTheta == 0)
    {
      return 1;
    }
    else if (pdTheta == PI || pdTheta == -PI)
    {
      return -1;
    }
    else if (pdTheta == HALF_PI || pdTheta == -HALF_PI)
    {
      return 0;
    }
    else if (pdTheta > HALF_PI || pdTheta < 0)
    {
      // Java's % keeps the sign of the dividend, so a negative angle leaves a remainder in (-2π,
      // 0]. Cosine is even, so negating that remainder is enough.
      double ldTheta = pdTheta % DOUBLE_PI;

      /* Bring the angle back into [0, PI/2] before applying the polynomial */

      if (pdTheta < 0) ldTheta = -ldTheta;

      boolean  lbInv = false;

      // Fold into [0, π/2]. The fourth quadrant mirrors to 2π - θ with the same sign. The third
      // quadrant shifts by π and the second mirrors to π - θ, both with the cosine negated.
      // Example: 2.0 folds to π - 2.0 ≈ 1.1416, whose cosine 0.416 is negated to give cos(2.0) ≈
      // -0.416.
      if (ldTheta > THREE_HALF_PI)
      {
        ldTheta = DOUBLE_PI - ldTheta;
      }
      else if (ldTheta >= PI)
      {
        ldTheta = ldTheta - PI;
        lbInv = true;
      }
      else if (ldTheta > HALF_PI)
      {
        ldTheta = PI - ldTheta;
        lbInv = true;
      }

      // Horner evaluation of an even degree-10 polynomial, close to the series 1 - θ²/2 + θ⁴/24 -
      // ..., and meant only for θ in [0, π/2].
      double ldASqr = ldTheta * ldTheta;
      double ldResult = -2.605e-07;

      ldResult *= ldASqr;
      ldResult += 2.47609e-05;
      ldResult *= ldASqr;
      ldResult -= 1.3888397e-03;
      ldResult *= ldASqr;
      ldResult += 4.16666418e-02;
      ldResult *= ldASqr;
      ldResult -= 4.999999963e-01;
      ldResult *= ldASqr;
      ldResult += 1;

      if ( lbInv ) ldResult = -ldResult;

      return ldResult;
    }

    // From cos, only angles in (π/4, π/2) arrive here, already inside the polynomial's range.
    double ldASqr = pdTheta * pdTheta;
    double ldResult = -2.605e-07;

    ldResult *= ldASqr;
    ldResult += 2.47609e-05;
    ldResult *= ldASqr;
    ldResult -= 1.3888397e-03;
    ldResult *= ldASqr;
    ldResult += 4.16666418e-02;
    ldResult *= ldASqr;
    ldResult -= 4.999999963e-01;
    ldResult *= ldASqr;
    ldResult += 1;

    return ldResult;
  }
  
  
  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the cosine using a polynomial approximation.</p>
   *
   * @param  pfTheta  The angle in radians.
   *
   * @return  The cosine of the angle.
   */
  private static float approxCosf(float pfTheta)
  {
    // Float twin of approxCos: same special values and folding, with float constants and float
    // coefficients.
    if (pfTheta == 0)
    {
      return 1;
    }
    else if (pfTheta == PI_f || pfTheta == -PI_f)
    {
      return -1;
    }
    else if (pfTheta == HALF_PI_f || pfTheta == -HALF_PI_f)
    {
      return 0;
    }
    else if (pfTheta > HALF_PI_f || pfTheta < 0)
    {
      float lfTheta = pfTheta % DOUBLE_PI_f;

      /* Bring the angle back into [0, PI/2] before applying the polynomial */

      if (pfTheta < 0) lfTheta = -lfTheta;

      boolean  lbInv = false;

      if (lfTheta > THREE_HALF_PI_f)
      {
        lfTheta = DOUBLE_PI_f - lfTheta;
      }
      else if (lfTheta >= PI_f)
      {
        lfTheta = lfTheta - PI_f;
        lbInv = true;
      }
      else if (lfTheta > HALF_PI_f)
      {
        lfTheta = PI_f - lfTheta;
        lbInv = true;
      }

      float lfASqr = lfTheta * lfTheta;
      float lfResult = -2.605e-07f;

      lfResult *= lfASqr;
      lfResult += 2.47609e-05f;
      lfResult *= lfASqr;
      lfResult -= 1.3888397e-03f;
      lfResult *= lfASqr;
      lfResult += 4.166664e-02f;
      lfResult *= lfASqr;
      lfResult -= 0.5f;
      lfResult *= lfASqr;
      lfResult += 1;

      if ( lbInv ) lfResult = -lfResult;

      return lfResult;
    }

    float lfASqr = pfTheta * pfTheta;
    float  lfResult = -2.605e-07f;

    lfResult *= lfASqr;
    lfResult += 2.47609e-05f;
    lfResult *= lfASqr;
    lfResult -= 1.3888397e-03f;
    lfResult *= lfASqr;
    lfResult += 4.166664e-02f;
    lfResult *= lfASqr;
    lfResult -= 0.5f;
    lfResult *= lfASqr;
    lfResult += 1;

    return lfResult;
  }
  
  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the sine. Small angles use {@link java.lang.Math#sin(double)}, other
   *     angles a polynomial approximation.</p>
   *
   * @param  pdTheta  The angle in radians.
   *
   * @return  The sine of the angle.
   */
  public static double sin(double pdTheta)
  {
    // Within [-π/4, π/4] the library sine is used. Other angles, NaN and the infinities go to
    // approxSin.
    return (pdTheta < 0 ? -pdTheta : pdTheta) <= QUARTER_PI ? java.lang.Math.sin(pdTheta) : approxSin(pdTheta);  
  }
  
    //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the sine. Small angles use {@link java.lang.Math#sin(double)}, other
   *     angles a polynomial approximation.</p>
   *
   * @param  pfTheta  The angle in radians.
   *
   * @return  The sine of the angle.
   */
  public static float sin(float pfTheta)
  {
    return (pfTheta < 0 ? -pfTheta : pfTheta) <= QUARTER_PI_f ? (float) java.lang.Math.sin(pfTheta) : approxSinf(pfTheta);  
  }
  
    //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the sine using a polynomial approximation.</p>
   *
   * @param  pdTheta  The angle in radians.
   *
   * @return  The sine of the angle.
   */
  private static double approxSin(double pdTheta)
  {
    // Exact results at the multiples of π/2 that the folding would otherwise only approximate.
    if (pdTheta == 0)
    {
      return 0;
    }
    else if (pdTheta == PI || pdTheta == -PI)
    {
      return 0;
    }
    else if (pdTheta == HALF_PI)
    {
      return 1;
    }
    else if (pdTheta == -HALF_PI)
    {
      return -1;
    }
    else if ( (pdTheta > HALF_PI) || (pdTheta < 0) )
    {
      // Only the magnitude is folded. Sine is odd, so lbInv carries both the sign of the input and
      // the sign of the quadrant.
      double  ldTheta = pdTheta % DOUBLE_PI;
      boolean lbInv = false;

      /* Bring the angle back into [0, PI/2] before applying the polynomial */

      if (pdTheta < 0) ldTheta = -ldTheta;

      // In the third and fourth quadrants sine is negative, so a positive input is negated. In the
      // first two quadrants sine is positive, so only a negative input is. Example: -4.0 becomes
      // 4.0 and folds to 4.0 - π ≈ 0.858. Since the input was negative, the result stays +0.757,
      // which is sin(-4.0).
      if (ldTheta > THREE_HALF_PI)
      {
        ldTheta = DOUBLE_PI - ldTheta;
        lbInv = (pdTheta >= 0);
      }
      else if (ldTheta >= PI)
      {
        ldTheta = ldTheta - PI;
        lbInv = (pdTheta >= 0);
      }
      else if (ldTheta > HALF_PI)
      {
        ldTheta = PI - ldTheta;
        lbInv = (pdTheta < 0);
      }
      else
      {
        lbInv = (pdTheta < 0);
      }

      // Horner evaluation of θ·(1 - θ²/6 + θ⁴/120 - ...), an odd degree-11 polynomial meant for θ
      // in [0, π/2].
      double  ldASqr = ldTheta * ldTheta;
      double  ldResult = -2.39e-08f;

      ldResult *= ldASqr;
      ldResult += 2.7526e-06;
      ldResult *= ldASqr;
      ldResult -= 1.98409e-04;
      ldResult *= ldASqr;
      ldResult += 8.3333315e-03;
      ldResult *= ldASqr;
      ldResult -= 1.666666664e-01;
      ldResult *= ldASqr;
      ldResult += 1;
      ldResult *= ldTheta;
      if (lbInv) ldResult = -ldResult;

      return ldResult;
    }

    // From sin, only angles in (π/4, π/2) arrive here.
    double ldASqr = pdTheta * pdTheta;
    double ldResult = -2.39e-08;

    ldResult *= ldASqr;
    ldResult += 2.7526e-06;
    ldResult *= ldASqr;
    ldResult -= 1.98409e-04;
    ldResult *= ldASqr;
    ldResult += 8.3333315e-03;
    ldResult *= ldASqr;
    ldResult -= 1.666666664e-01;
    ldResult *= ldASqr;
    ldResult += 1;
    ldResult *= pdTheta;
    return ldResult;
  }
  
    //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the sine using a polynomial approximation.</p>
   *
   * @param  pfTheta  The angle in radians.
   *
   * @return  The sine of the angle.
   */
  private static float approxSinf(float pfTheta)
  {
    if (pfTheta == 0)
    {
      return 0;
    }
    else if (pfTheta == PI_f || pfTheta == -PI_f)
    {
      return 0;
    }
    else if (pfTheta == HALF_PI_f)
    {
      return 1;
    }
    else if (pfTheta == -HALF_PI_f)
    {
      return -1;
    }
    else if ((pfTheta > HALF_PI_f) || (pfTheta < 0))
    {
      // Float twin of the folding and sign rules of approxSin.
      float  lfTheta = pfTheta % DOUBLE_PI_f;
      boolean lbInv = false;

      /* Bring the angle back into [0, PI/2] before applying the polynomial */

      if (pfTheta < 0) lfTheta = -lfTheta;

      if (lfTheta > THREE_HALF_PI_f)
      {
        lfTheta = DOUBLE_PI_f - lfTheta;
        lbInv = (pfTheta >= 0);
      }
      else if (lfTheta >= PI_f)
      {
        lfTheta = lfTheta - PI_f;
        lbInv = (pfTheta >= 0);
      }
      else if (lfTheta > HALF_PI_f)
      {
        lfTheta = PI_f - lfTheta;
        lbInv = (pfTheta < 0);
      }
      else
      {
        lbInv = (pfTheta < 0);
      }

      float  lfASqr = lfTheta * lfTheta;
      float  lfResult = -2.39e-08f;

      lfResult *= lfASqr;
      lfResult += 2.7526e-06f;
      lfResult *= lfASqr;
      lfResult -= 1.98409e-04f;
      lfResult *= lfASqr;
      lfResult += 0.008333332f;
      lfResult *= lfASqr;
      lfResult -= 0.16666667f;
      lfResult *= lfASqr;
      lfResult += 1;
      lfResult *= lfTheta;
      if (lbInv) lfResult = -lfResult;

      return lfResult;
    }

    float lfASqr = pfTheta * pfTheta;
    float lfResult = -2.39e-08f;

    lfResult *= lfASqr;
    lfResult += 2.7526e-06f;
    lfResult *= lfASqr;
    lfResult -= 1.98409e-04f;
    lfResult *= lfASqr;
    lfResult += 0.008333332f;
    lfResult *= lfASqr;
    lfResult -= 0.16666667f;
    lfResult *= lfASqr;
    lfResult += 1;
    lfResult *= pfTheta;
    
    return lfResult;
  }
  
  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the tangent.</p>
   *
   * @param  pdTheta  The angle in radians.
   *
   * @return  The tangent of the angle.
   */
  public static double tan(double pdTheta)
  {
    // Exact values at 0, ±π and ±π/4.
    if (pdTheta == 0)
    {
      return 0;
    }
    else if (pdTheta == PI || pdTheta == -PI)
    {
      return 0;
    }
    else if (pdTheta == QUARTER_PI)
    {
      return 1;
    }
    else if (pdTheta == -QUARTER_PI)
    {
      return -1;
    }
    else if (pdTheta > QUARTER_PI || pdTheta < 0)
    {
      return sin(pdTheta) / cos(pdTheta);
    }
    // Odd polynomial θ·(1 + θ²/3 + 2θ⁴/15 + ...) by Horner, for θ in (0, π/4).
    double ldASqr = pdTheta * pdTheta;
    double ldResult = 9.5168091e-03;

    ldResult *= ldASqr;
    ldResult += 2.900525e-03;
    ldResult *= ldASqr;
    ldResult += 2.45650893e-02;
    ldResult *= ldASqr;
    ldResult += 5.33740603e-02;
    ldResult *= ldASqr;
    ldResult += 1.333923995e-01;
    ldResult *= ldASqr;
    ldResult += 3.333314036e-01;
    ldResult *= ldASqr;
    ldResult += 1.0;
    ldResult *= pdTheta;

    return ldResult;
  }
  
  
  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the arc sine using a polynomial approximation.</p>
   *
   * @param  pdValue  The value to calculate the arc sine of (x between -1 and 1).
   *
   * @return  The arc sine of the value.
   */
  public static double fastAsin(double pdValue)
  {
    // Exact results at 0 and ±1.
    if (pdValue == 0)
    {
      return 0;
    }
    else if (pdValue == 1)
    {
      return HALF_PI;
    }
    else if (pdValue == -1)
    {
      return -HALF_PI;
    }
    // sqrt(1 - |x|) times this cubic approximates acos(|x|) on [0, 1]. asin is π/2 minus that, and
    // the sign is flipped for negative x. Example x = 0.5: the cubic is ≈ 1.48090, times sqrt(0.5)
    // ≈ 1.04716, so asin ≈ 0.52363 (π/6 ≈ 0.52360). For |x| > 1 the square root is NaN, and so is
    // the result.
    double ldValue = pdValue < 0 ? -pdValue : pdValue;
    double ldResult = -0.0187293;

    ldResult *= ldValue;
    ldResult += 0.0742610;
    ldResult *= ldValue;
    ldResult -= 0.2121144;
    ldResult *= ldValue;
    ldResult += 1.5707288;

    if (pdValue < 0)
    {
      return java.lang.Math.sqrt(1 - ldValue) * ldResult - HALF_PI;
    }
    return HALF_PI - java.lang.Math.sqrt(1 - ldValue) * ldResult;
  }
  
  
  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the arc cosine.</p>
   *
   * @param  pdValue  The value to calculate the arc cosine of (x between -1 and 1).
   *
   * @return  The arc cosine of the value.
   */
  public static double acos(double pdValue)
  {
    // Exact results at 0 and ±1.
    if (pdValue == 0)
    {
      return HALF_PI;
    }
    else if (pdValue == 1)
    {
      return 0;
    }
    else if (pdValue == -1)
    {
      return PI;
    }

    // Same cubic as fastAsin. For x ≥ 0 it gives acos(x) directly; for x < 0, acos(x) = π -
    // acos(|x|). Example: 0.5 gives ≈ 1.04716 (π/3 ≈ 1.04720).
    double ldValue = pdValue < 0 ? -pdValue : pdValue;
    double ldResult = -0.0187293;

    ldResult *= ldValue;
    ldResult += 0.0742610;
    ldResult *= ldValue;
    ldResult -= 0.2121144;
    ldResult *= ldValue;
    ldResult += 1.5707288;

    if (pdValue < 0)
    {
      return PI - java.lang.Math.sqrt(1 - ldValue) * ldResult;
    }
    return java.lang.Math.sqrt(1 - ldValue) * ldResult;
  }

  //--------------------------------------------------------------------------------------
  /**
   * <p> Calculate the arc tangent using a polynomial approximation.</p>
   *
   * @param  pdValue  The value to calculate the arc tangent of (-Infinity < x < +Infinity)
   *
   * @return  The arc tangent of the value.
   */
  public static double atan(double pdValue)
  {
    if (pdValue == 0)
    {
      return 0;
    }
    else if (pdValue == 1)
    {
      return QUARTER_PI;
    }
    else if (pdValue == -1)
    {
      return -QUARTER_PI;
    }
    double ldValue = pdValue;

    // Outside [-1, 1] the polynomial is applied to the inverse value
    if (ldValue < -1 || ldValue > 1)
    {
      ldValue = 1.0 / ldValue;
    }
    // Odd degree-17 polynomial in v by Horner, valid only on [-1, 1].
    double ldVSqr = ldValue * ldValue;
    double ldResult = 2.8662257e-03;

    ldResult *= ldVSqr;
    ldResult -= 1.61657367e-02;
    ldResult *= ldVSqr;
    ldResult += 4.29096138e-02;
    ldResult *= ldVSqr;
    ldResult -= 7.528964e-02;
    ldResult *= ldVSqr;
    ldResult += 1.065626393e-01;
    ldResult *= ldVSqr;
    ldResult -= 1.420889944e-01;
    ldResult *= ldVSqr;
    ldResult += 1.999355085e-01;
    ldResult *= ldVSqr;
    ldResult -= 3.333314528e-01;
    ldResult *= ldVSqr;
    ldResult += 1;

    // Undo the inversion: atan(x) = π/2 - atan(1/x) for x > 1 and -π/2 - atan(1/x) for x < -1.
    // Example x = 2: atan(0.5) ≈ 0.4636 gives 1.1071. ±Infinity inverts to ±0 and yields ±π/2.
    if (pdValue < -1)
    {
      return -(HALF_PI + ldResult * ldValue);
    }
    else if (pdValue > 1)
    {
      return HALF_PI - ldResult * ldValue;
    }
    return (ldResult * ldValue);
  }
  
  /*
   * <p> Return the nearest greatest multiple to a number.</p>
   * 
   * @param piNumber The number
   * @param piMultipleOf The multiple to find
   * 
   */
  public static int getNearestGreatestMultiple(int piNumber, int piMultipleOf)
  {
    // Java's % takes the sign of the dividend. For a non-negative number and a positive multiple
    // the remainder lies in [0, piMultipleOf), e.g. (13, 5): 13 % 5 = 3 gives 13 + 5 - 3 = 15. A
    // multiple of 0 throws ArithmeticException.
    int piModulus = piNumber % piMultipleOf;
    if (piModulus == 0) return piNumber;
    return (piNumber + piMultipleOf - piModulus);
  }

  /*
   * <p> Round away from zero</p>
   * 
   * @param pdValue The value to round 
   * 
   */
  public static int getFarestRound(double pdValue)
  {
    // Negative values use floor and others use ceil: -1.2 gives -2, 1.2 gives 2, and 3.0 stays 3.
    // The int cast turns NaN into 0 and clamps values beyond the int range.
    return pdValue < 0 ? (int) java.lang.Math.floor(pdValue) : (int) java.lang.Math.ceil(pdValue);
  }

  /*
   * <p> Calculate the arc hyperbolic sine of a value.</p>
   *
   * @param pdValue The value
   */
  public static double asinh(double pdValue)
  {
    // Computes ln(x + sqrt(1 + x²)).
    return java.lang.Math.log(pdValue + java.lang.Math.sqrt(1 + pdValue*pdValue));
  }
  
  /*
   * <p> Calculate the arc hyperbolic cosine of a value</p>
   * 
   * @param pdValue The value
   */
  public static double acosh(double pdValue)
  {
    // Computes ln(x + sqrt(x² - 1)) with the root split into two factors. It is defined for x ≥ 1;
    // below that sqrt(x - 1) is NaN, and so is the result. acosh(1) = 0.
    return java.lang.Math.log( pdValue + java.lang.Math.sqrt(pdValue + 1)*java.lang.Math.sqrt(pdValue - 1) );
  }
  
  /*
   * <p> Calculate the arc hyperbolic tangent of a value</p>
   * 
   * @param pdValue The value
   */
  public static double atanh(double pdValue)
  {
    // Computes ½·(ln(1 + x) - ln(1 - x)). x = ±1 gives ±Infinity and |x| > 1 gives NaN.
    return 0.5*(java.lang.Math.log(1+pdValue) - java.lang.Math.log(1-pdValue));
  }

  /*
   * <p> Calculate the absolute value of an integer without
   *     conditional statement</p>
   *
   * @param piValue the integer on which we have to compute the absolute value
   */
  public static int abs(int piValue)
  {
    // piValue >> 31 is 0 for non-negative values and -1 (all bits set) for negative ones. XOR with
    // -1 gives ~x = -x - 1, and subtracting -1 adds the 1 back. Example -5: (-5 ^ -1) - (-1) = 4 +
    // 1 = 5. Integer.MIN_VALUE wraps back to itself, as with Math.abs.
    return ((piValue ^ (piValue >> 31)) - (piValue >> 31));
  }

  /*
   * <p> Calculate the absolute value of a short without
   *     conditional statement</p>
   *
   * @param psValue The short on which we have to compute the absolute value
   */
  public static short abs(short psValue)
  {
    // Computed in int, then narrowed: -32768 becomes 32768, which narrows back to -32768.
    return (short) (FastMath.abs ((int)psValue));
  }
}
