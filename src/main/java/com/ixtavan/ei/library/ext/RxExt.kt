package com.ixtavan.ei.library.ext

import g.c.c0.a_2
import g.c.d_2
import g.c.i_2
import g.c.p
import g.c.v.b_2
import g.c.v.c_2

/**
 * 常见的rx拓展函数
 *
 */

fun c_2.addTo(d: b_2) {
    d.b(this)
}

/**
 * 切换到主线程
 */
fun <T> p<T>.ioToMain(): p<T> {
    return this.d(g.c.u.b.a_2.a())
        .f(a_2.b())
}

/**
 * 切换到主线程
 */
fun <T> i_2<T>.ioToMain(): i_2<T> {
    return this.a0(g.c.u.b.a_2.a())
        .t0(a_2.b())
}

/**
 * 切换到主线程
 */
fun <T> d_2<T>.ioToMain(): d_2<T> {
    return this.G(g.c.u.b.a_2.a())
        .U(a_2.b())
}
