package com.zenretec.adapter;

/**
 * Only the type of two fields that are never assigned (fragment/NewsFragment, ksb/shopping/Shopping_Comment).
 */
public class NewsTypeAdapter3 {
}
