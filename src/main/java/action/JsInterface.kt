package action

/**
 * 网页桥接对象的标记接口
 */
interface JsInterface
