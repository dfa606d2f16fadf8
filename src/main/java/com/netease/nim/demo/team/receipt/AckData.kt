package com.netease.nim.demo.team.receipt

/**
 *
 * @property ack Int 实际签收人数
 * @property total Int 含离群需签收人数
 */
class AckData(val ack: Int = 0, val total: Int = 0)
