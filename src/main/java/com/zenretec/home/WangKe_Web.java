package com.zenretec.home;

/**
 * In-app web page of the online courses (banner URLs with "/ke/main"); same extras as Ad_Web.
 */
public class WangKe_Web extends Ad_Web {
}
