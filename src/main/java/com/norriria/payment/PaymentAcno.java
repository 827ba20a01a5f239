package com.norriria.payment;

import com.norriria.helpers.BaseActivity;

/**
 * A screen that the jobs here only open: it is empty.
 */
public class PaymentAcno extends BaseActivity {
}
