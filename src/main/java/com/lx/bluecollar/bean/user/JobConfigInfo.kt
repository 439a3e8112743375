package com.lx.bluecollar.bean.user

import java.util.HashMap

/**
 * 重新岗位备注
 */
data class JobConfigInfo(var conditionDesc: HashMap<String, String>)
