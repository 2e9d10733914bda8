/*
 * Describes one purchase on top of the inherited JSON payload: order, amount, currency, payment
 * type, product, quantity, status and failure reason. Only pay status, currency and amount have
 * setters, so the other fields are written directly through their public access. toString prints
 * every purchase field but leaves out the JSON payload.
 */
package analytics;

public class PurchaseEvent extends JsonEventBase{
    public String orderId;
    /**
     * A double can hold fractional decimal amounts such as 0.1 only approximately, so sums or
     * comparisons of amounts may be slightly off.
     */
    public double payAmount;
    public String currencyType;
    public String payType;
    public String productId;
    public String productName;
    public int productNum;
    public int payStatus;
    public String failReason;

    public String getProductId() {
        return productId;
    }

    public double getPayAmount() {
        return payAmount;
    }

    public String getFailReason() {
        return failReason;
    }

    public int getPayStatus() {
        return payStatus;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setPayStatus(int payStatus) {
        this.payStatus = payStatus;
    }

    public String getPayType() {
        return payType;
    }

    public int getProductNum() {
        return productNum;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public String getProductName() {
        return productName;
    }

    public void setPayAmount(double payAmount) {
        this.payAmount = payAmount;
    }

    @Override
    public String toString() {
        return "SEPurchaseEventModel{" +
                "orderId='" + orderId + '\'' +
                ", payAmount=" + payAmount +
                ", currencyType='" + currencyType + '\'' +
                ", payType='" + payType + '\'' +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productNum=" + productNum +
                ", payStatus=" + payStatus +
                ", failReason='" + failReason + '\'' +
                '}';
    }
}
