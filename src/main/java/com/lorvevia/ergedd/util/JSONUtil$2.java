/*
 * Gson TypeToken capturing List<Object> for parsing JSON arrays generically.
 */
package com.lorvevia.ergedd.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

class JSONUtil$2 extends TypeToken<List<Object>> {
  public JSONUtil$2() {
  }
}
