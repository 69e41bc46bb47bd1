/*
 * Plain holder for content producer and propagator codes; only Label is read-only, every other
 * field can be reassigned.
 */
package com.lorvevia.ergedd.data

data class AIGCData(
    val Label: String = "1",
    //内容生产者编码
    var ContentProducer:String = "",
    //内容生产者的内容ID编码
    var ProduceID:String = "",
    //生产元数据编码（可为空）
    var ReservedCode1:String = "",

    //内容传播者编号
    var ContentPropagator:String = "",

    var PropagateID:String = "",

    var ReservedCode2:String = ""
)
