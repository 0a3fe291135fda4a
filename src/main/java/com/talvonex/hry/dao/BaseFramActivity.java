package com.talvonex.hry.dao;

/**
 * Base of the screens that hold fragments.
 */
public abstract class BaseFramActivity extends BaseActivity {
}
