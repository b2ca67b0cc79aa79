/*
 * Adds no members, so only what BaseResp declares describes this response.
 */
package cn.org.bjca.cossmobile.response;

public class GetVerifyCodeResp extends BaseResp {
}
