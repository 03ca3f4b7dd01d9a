package com.nornetec.android.srm.model;

import java.io.Serializable;

/**
 * Id information kept for automatic login (Constant.KEY_SHARED_IDINFOS).
 */
public class IdInfos implements Serializable {
}
