/*
 * Holds three resource ids for one permission entry, with value equality over all three.
 */
package permission

class PermissionData(val iconRes: Int,
                     val permissionRes: Int,
                     val descriptionRes: Int) {
    
    override fun toString(): String {
        return "PermissionData(iconRes=$iconRes, permissionRes=$permissionRes, descriptionRes=$descriptionRes)"
    }
    
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        
        if (other !is PermissionData) return false
        
        if (iconRes != other.iconRes) return false
        if (permissionRes != other.permissionRes) return false
        if (descriptionRes != other.descriptionRes) return false
        
        return true
    }
    
    /**
     * Combines the fields with the usual 31 multiplier, so equal objects hash equally. E.g. 1, 2,
     * 3 gives (1*31+2)*31+3 = 1026.
     */
    override fun hashCode(): Int {
        var result = iconRes
        result = 31 * result + permissionRes
        result = 31 * result + descriptionRes
        return result
    }
}
