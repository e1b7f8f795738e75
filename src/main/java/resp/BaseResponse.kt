package resp

/**
 * Envelope of every pay-server answer: `{"message": {"isSuccess", "code", "errorCode", "msg"}, "data": ...}`.
 */
class BaseResponse<T>(val message: Message? = null, val data: T? = null) {
    class Message(
        val isSuccess: Boolean? = null,
        val code: Int? = null,
        val errorCode: String? = null,
        val msg: String? = null
    )
}
