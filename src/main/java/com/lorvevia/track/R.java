package com.lorvevia.track;

public final class R {

  private R() {}

}
