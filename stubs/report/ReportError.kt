// Stand-in for the report SDK's error (see FunReportSdk).
package report

class ReportError(val code: Int, val message: String?)
