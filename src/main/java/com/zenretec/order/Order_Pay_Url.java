package com.zenretec.order;

/**
 * Pays an order handed over by a scanned or web kszj://pay link (extra data: orderid, orderprice,
 * service, shipprice, title, items); the same payment screen as Order_Pay.
 */
public class Order_Pay_Url extends Order_Pay {
}
