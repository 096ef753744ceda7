package com.zenretec.ksb.shopping;

/** The address screen under the name AddOrder opens; the same screen as EditUserAddress. */
public class UserAddress extends EditUserAddress {
}
