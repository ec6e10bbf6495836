package com.raltelin.multichat.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that skips the exact number of bytes provided, unless it reaches EOF.
 */
class FullySkippingInputStream extends FilterInputStream {
  public FullySkippingInputStream(InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Loops until n bytes are skipped or EOF. A zero from the wrapped skip is ambiguous, so one
   * read() tells EOF apart; a byte read counts as one skipped.
   */
  @Override
  public long skip(long n) throws IOException {
    long m = 0L;
    while (m < n) {
      // Example: n = 10, wrapped skip gives 4 then 0, read gets a byte: m = 5, and skip(5)
      // continues.
      long _m = in.skip(n-m);
      if (_m == 0L) {
        if (read() == -1)
          break;
        else
          _m++;
      }
      m += _m;
    }
    return m;
  }
}
