/*
 * Creating an instance calls A_2.a with null, and does nothing else.
 */
package app.ads.max

import l7.A_2

class LogDelegates {
  init {
    A_2.a(null)
  }
}
