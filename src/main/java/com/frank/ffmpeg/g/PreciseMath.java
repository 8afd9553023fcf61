package com.frank.ffmpeg.g;

import java.math.BigDecimal;

/**
 * 精确计算
 */

public class PreciseMath {


    /**
     * 提供（相对）精确的除法运算，保留两位小数，向正无穷方向舍入
     *
     * @param v1 被除数
     * @param v2 除数
     * @return 两个参数的商
     * @throws IllegalAccessException
     */
    public static double divide2(double v1, double v2) throws IllegalAccessException {
        // Double.toString keeps the short decimal form, so 0.1 becomes exactly 0.1 and not its
        // binary expansion.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Rounds toward positive infinity: 10/3 gives 3.34 and -10/3 gives -3.33. A zero divisor
        // throws ArithmeticException.
        return b1.divide(b2, 2, BigDecimal.ROUND_CEILING).doubleValue();
    }

}
