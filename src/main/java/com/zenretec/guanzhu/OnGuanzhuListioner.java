/*
 * Declares one callback that receives an integer item id.
 */
package com.zenretec.guanzhu;

public interface OnGuanzhuListioner {
  void onGuanzhu(int itemid);
}
